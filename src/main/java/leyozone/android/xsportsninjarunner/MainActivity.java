package leyozone.android.xsportsninjarunner;

import android.app.Activity;
import app.game.AdBanner;
import com.chartboost.sdk.Chartboost;

/** SKELETON */
public class MainActivity extends Activity {
	public static MainActivity instance;
	public static Chartboost chartboost;
	public AdBanner gameLoop;
}
