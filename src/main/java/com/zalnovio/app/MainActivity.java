/*
 * Starts the app. onCreate reads the bundled settings and registers them and the location tracker
 * with the Injector before anything can inject them. It then starts location or asks for
 * permission, and adds the branches page's first fragment to page_container. The detail pane is
 * visible only on tablets, the same test BaseCmsPageController uses for multi-pane display.
 */
package com.zalnovio.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalnovio.app.Location.ILocation;
import com.zalnovio.app.Location.LocationImpl;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppDataImpl;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.branches.BranchesController;
import com.zalnovio.app.pages.branches.data.BranchesPageDataImpl;

/**
 * The launcher: shows the branches page that the settings describe.
 */
public class MainActivity extends FragmentActivity {

	private LocationImpl mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The page's fragments take their controller in the constructor, so the fragment manager
		// can't rebuild them: a rebuilt activity builds its page anew instead.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		AppDataImpl appData = new AppDataImpl(this);
		mLocation = new LocationImpl(this);
		Injector.getInstance().register(IAppData.class, appData);
		Injector.getInstance().register(ILocation.class, mLocation);
		// Location starts at once when fine location is already granted. Otherwise it starts from
		// onRequestPermissionsResult if the user grants it.
		if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			mLocation.start();
		} else {
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		}
		findViewById(R.id.detail_container).setVisibility(DeviceSettings.isTablet() ? View.VISIBLE : View.GONE);

		BranchesController controller = new BranchesController(new BranchesPageDataImpl(appData.getPageJson()));
		getSupportFragmentManager().beginTransaction().add(R.id.page_container, controller.getPageFragment()).commit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array means the request was interrupted. The only permission asked for
		// sits at index 0.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mLocation.start();
		}
	}
}
