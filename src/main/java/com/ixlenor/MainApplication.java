/*
 * Application entry point that builds the React Native host and prepares native libraries at
 * start-up. The host supplies the package list, the JavaScript entry module and the engine
 * settings. onCreate initialises the native library loader before any React instance is obtained
 * through getReactNativeHost.
 */
package com.ixlenor;

import android.app.Application;

import com.ixlenor.NetworkState.module.NetworkStatePackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Returning false turns off developer support, so the app runs its bundled JavaScript
          // rather than loading it from a development server.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked yet can be added manually here, for example:
          packages.add(new RNCreateImage());
          packages.add(new RNPrintManager());
          packages.add(new RNMessageBox());
          packages.add(new RNJSWorkerThread());
          packages.add(new RNDownloadManager());
          packages.add(new RNDetachJob());
          packages.add(new RNNotificationView());
          packages.add(new RNLoadingView());
          packages.add(new RNEzImagePicker());
          packages.add(new RNEzCamera());
          packages.add(new PDFGenPackage());
          packages.add(new NetworkStatePackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          // "index" names the JavaScript entry module used to load the bundle.
          return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
          return false;
        }
        @Override
        protected Boolean isHermesEnabled() {
          // Hermes is selected as the JavaScript engine, while the new architecture above stays
          // off.
          return true;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, /* native exopackage */ false);
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }
}
