/*
 * Runs a native activity and gives the native side small Java helpers: opening a URL, reporting
 * display density, OS version and model, and reading shared static flags. A background task polls
 * a static quit flag every 50 ms and raises a quit dialog on the UI thread when backRequestQuit
 * has set it. Calling setMask stores a retry counter and starts a license check, whose callback
 * counts denials and, past a limit, shows a dialog that can only be left by buying or quitting.
 * Most state is static, so it is shared by every instance and outlives a single activity.
 */
package com.jalnomex.sprinkle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

/**
 * Keeps a static reference to the current instance so the quit task can build dialogs and finish
 * the activity.
 */
public class Main extends NativeActivity {

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Returned as-is by hasLicense; nothing in this class changes it.
     */
    public static int gLicensedF = 1;
    private static Main gMain = null;
    private static boolean gQuitFlag = false;

    //### Licensing Support
    public static int gLegacyAPK = 9;
    /**
     * Counts license denials across checks; allow resets it, and getMask and setMask expose it.
     */
    private static int gTry = 0;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private QuitChecker mQuitChecker;

    /**
     * Loops until cancelled, publishing progress so that onProgressUpdate checks gQuitFlag on the
     * UI thread, where dialogs may be shown.
     */
    private class QuitChecker extends AsyncTask<Object, Integer, Long> {

        @Override
        protected Long doInBackground(final Object... params) {
        	while (!isCancelled()) {
           		publishProgress(0);
        		// see if back button was pressed
        		try {
    				// An interrupt from cancel(true) is swallowed here, and the loop then ends on
    				// isCancelled.
    				Thread.sleep(50);
    			} catch (final Exception e) {
    			}
    		}
        	return null;
        }

        @Override
        protected void onProgressUpdate(final Integer... progress) {
        	if (gQuitFlag) {
        		final AlertDialog.Builder dialog = new AlertDialog.Builder(gMain);
       			dialog.setTitle(R.string.quit_dialog_title);
           		dialog.setMessage(R.string.quit_dialog_body);
           		dialog.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
           			public void onClick(final DialogInterface dialog, final int which) {
           				gMain.finish();
           			}
           		});
           		dialog.setNegativeButton(R.string.cancel_button, null);
           		dialog.show();
        		// Cleared after showing, so one request gives one dialog; another request is
        		// needed for a second.
        		gQuitFlag = false;
        	}
        }

        @Override
        protected void onPostExecute(final Long result) {
        }
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gMain = this;
        mQuitChecker = new QuitChecker();
        // The task starts once per creation and is cancelled in onDestroy.
        mQuitChecker.execute(1);
    }
    
    public void launchURL(final String url) {
       	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public int getMask() {
       	return gTry;
    }

    /**
     * Every call builds a new checker and callback and starts a fresh check, replacing the
     * previous checker reference.
     */
    public void setMask(final int mask) {
        gTry = mask;
    	initLicenseCheck();
     }
     
    public int getDensity(final String dummy) {
      	final DisplayMetrics metrics = new DisplayMetrics();
       	getWindowManager().getDefaultDisplay().getMetrics(metrics);
       	return metrics.densityDpi;
    }
        
    public String getOsVersion() {
    	return Build.VERSION.RELEASE;
    }
    
    public String getModel() {
    	return Build.MODEL;
    }
    
    public int hasLegacyProperties(final String dummy) {
    	// Gives 1 only when gLegacyAPK equals 329; the values this class assigns, 9 and 3, give 0.
    	return (gLegacyAPK == 329) ? 1 : 0;
    }
    
    public int hasLicense(final String dummy) {
    	return gLicensedF;
    }
  	
    public void backRequestQuit(final String dummy) {
		// Only sets the flag; the polling task notices it within about 50 ms and shows the dialog.
		gQuitFlag = true;
    }
    
    private void initLicenseCheck() {
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
        doCheck();
    }
     
    private void doCheck() {
    	mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        // We have only one dialog.
    	Dialog dialog = null;
    	
    	// Any id other than 0 returns null.
    	if (id == 0) {
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)
            .setMessage(R.string.unlicensed_dialog_body)
            .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                    startActivity(marketIntent);
                    finish();
                }
            })
            .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            })
            .create();
        	
        	// Not cancelable, so back cannot dismiss it and the user must choose buy or quit.
        	dialog.setCancelable(false);
    	}

        return dialog;
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow() {
            gTry = 0;
        }

        public void dontAllow() {
        	// Starting from gTry 0, the first four denials raise it to 4; the fifth finds 4 > 3,
        	// sets gLegacyAPK to 3 and shows dialog 0. The callback never starts another check
        	// itself.
        	if (gTry > 3) {
        		gLegacyAPK = 3;
        		showDialog(0);
        	}
        	else {
        		gTry++;
        	}
        }

        public void applicationError(final ApplicationErrorCode errorCode) {
       	}
    }

    // Called just before the activity is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true interrupts the sleeping loop so it exits promptly.
        mQuitChecker.cancel(true);
        // The checker only exists once a license check was started.
        if (mChecker != null) {
            mChecker.onDestroy();
        }
   }

}
