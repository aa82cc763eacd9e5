/*
 * Shows a single-page list of games fetched from a JSON web API, along with AdMob banner and
 * interstitial ads and Prm ad formats. onCreate sets up the custom action bar and popup menu, adds
 * a home-screen shortcut once, starts the fetch and loads the ads. A successful response replaces
 * itemList and installs a fresh pager adapter whose one fragment shows that list. onResume and
 * onBackPressed first try the interstitial, then fall back through Prm ad types. Share results
 * come back through onActivityResult under request code 6565.
 */
package com.telnono.football.soccer.games;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calroro.top.basketball.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.libs.libprg.Helper;
import com.telnono.football.soccer.games.entity.Game;
import com.telnono.football.soccer.games.entity.Games;
import com.telnono.football.soccer.games.fragments.GamesFragment;
import com.telnono.football.soccer.games.utils.ApiResultListener;
import com.telnono.football.soccer.games.utils.JsonFetecher;
import com.telnono.football.soccer.games.utils.Utils;
import com.uqnc.vrld184264.AdListener;
import com.uqnc.vrld184264.Prm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

    public static String developerId = "YOUR_DEVELOPER_ID";
    public static String appId = "YOUR_APP_ID";
    public static String affid = "YOUR_AFFILIATE_ID";
    public static String sessionKey;
    public static Game group;
    /**
     * Static, so one value is shared by every instance; onCreate and onDestroy both reset it to
     * -1.
     */
    public static int isAdsEnabled = -1;
    private MainActivity mContext;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * Replaced by a new list on each successful fetch rather than filled in place. The adapter's
     * getItem and getItemId both read the current reference.
     */
    private ArrayList<Game> itemList = new ArrayList<>();
    private Timer t;
    private Helper helper;

    private View actionBarView;
    private View menuBtnView;
    private View popUpView;
    private PopupWindow pw;
    /**
     * Created once in onCreate; the ad fallbacks in onResume and onBackPressed call it, and a null
     * here surfaces there as an exception that those catches absorb.
     */
    private Prm prm;
    GamesFragment gamesTab1, gamesTab2, gamesTab3, gamesTab4, gamesTab5;
    private boolean shared;
    /**
     * Counts returns under request code 2222; the interstitial is tried on every even count.
     */
    int count = 0;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that anything reached during creation already sees this
        // activity as the context.
        mContext = this;
        isAdsEnabled = -1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_container);
        final ActionBar actionBar = getSupportActionBar();

            // The custom view must be set here because getCustomView below reads it to find the
            // menu button.
            actionBar.setCustomView(R.layout.actionbar_main_custom);

        helper = new Helper();

        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBarView = actionBar.getCustomView();
        menuBtnView = actionBarView.findViewById(R.id.menuBtnB);
        menuBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(menuBtnView);
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive; the adapter supplies only one
        // page.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the action-bar navigation in step with swipes; onTabSelected moves the
                // pager the other way.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Must run before the menu button can be tapped, because it builds pw and
        // showPopupWindow calls pw.showAsDropDown unconditionally.
        createContexMenu();

        // The flag is stored as true even on API 14 and above, where no shortcut is added. Either
        // way this block runs only once per install.
        boolean shortCut = getSharedPreferences(Utils.APP_PREFERENCE,
                Context.MODE_PRIVATE).getBoolean("short_cut", false);
        if (!shortCut) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                addShortcut();
            getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE).edit()
                    .putBoolean("short_cut", true).commit();
        }

        loadGameListIfOnline();

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_publisher_id_intesitial));

        // One request object serves both the interstitial and the banner.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);


        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_publisher_id_banner));

        LinearLayout layout = (LinearLayout)findViewById(R.id.companyAdsLayout);
        layout.addView(adView);
        adView.loadAd(adRequest);

        // The null check means a single Prm instance per activity object. The smart-wall ad is
        // requested as soon as it is created.
        if(prm == null){
            prm = new Prm(this, null, false);
            prm.runSmartWallAd();
        }
    }

    /**
     * Hashes the string's default-charset bytes with MD5 into 32 lowercase hex digits. Masking
     * with 0xFF maps negative bytes to 0..255, and short results are padded, so byte 0x0A becomes
     * "0a" rather than "a". Returns "" only if MD5 is unavailable.
     */
    public final static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rechecks connectivity, then issues a "get" request with an empty Bundle through
     * JsonFetecher. The fetcher is given the API URL and the string from helper.getFer. Only
     * onApiResult acts on the reply; timeouts and background callbacks do nothing.
     */
    private void loadGameList() {

        if (Utils.isOnline(mContext)) {
            Bundle b = new Bundle();
            JsonFetecher dataLoader = new JsonFetecher(mContext, "get", b, false);
            dataLoader.setOnApiLIstner(new ApiResultListener() {

                @Override
                public void onTimeOut() {
                }

                @Override
                public void onApiResult(String response) {
                    // Responses without this exact substring, spacing included, are silently
                    // ignored. JSONObject then rejects malformed JSON before Gson maps it onto
                    // Games.
                    if (response.contains("{\"games\": [{")) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Gson gson = new Gson();

                            Games games = gson.fromJson(obj.toString(), Games.class);
                            itemList = games.games;

                                // A new adapter on every successful load lets the pager ask for
                                // fresh fragments built from the new itemList.
                                mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
                                mViewPager.setAdapter(mAppSectionsPagerAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onBackgroundProcess(String response) {
                }
            });
            try {
                // Any exception thrown while starting the task is only printed.
                dataLoader.execute("http://www.games-api.example/api/games/topbasketgames", helper.getFer(mContext));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, "No Internet!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Broadcasts the launcher's INSTALL_SHORTCUT action with an intent that reopens this activity.
     * The label and icon come from the libprg resources.
     */
    private void addShortcut() {
        // Adding shortcut for MainActivity
        // on Home screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                MainActivity.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(com.libs.libprg.R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        com.libs.libprg.R.drawable.ic_launcher));

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }



    @Override
    protected void onResume() {
        // If an interstitial is loaded it is shown; otherwise the Prm smart wall runs. If either
        // throws, for example because prm is null, the app wall is tried and then the overlay, and
        // a failure of the last one is ignored.
        try {
            if(displayInterstitial()){
            } else {
                prm.runCachedAd(this, AdListener.AdType.smartwall);
            }
        } catch (Exception e) {
            try {
                prm.runCachedAd(this, AdListener.AdType.appwall);
            } catch (Exception e2) {
                try {
                    prm.runCachedAd(this, AdListener.AdType.overlay);
                } catch (Exception ex) {}
            }
        }
        // A throw from the first super.onResume is answered by calling it exactly once more.
        try {
            super.onResume();
        }catch (Exception e){
            super.onResume();
        }
    }

    /**
     * Returns true only when a loaded interstitial was shown. Nothing here loads another one; the
     * only load is in onCreate.
     */
    public boolean displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Runs the same interstitial, smart wall, app wall, overlay chain as onResume before the
        // normal back handling.
        try {
            if(displayInterstitial()){
            } else {
                prm.runCachedAd(this, AdListener.AdType.smartwall);
            }
        } catch (Exception e) {
            try {
                prm.runCachedAd(this, AdListener.AdType.appwall);
            } catch (Exception e2) {
                try {
                    prm.runCachedAd(this, AdListener.AdType.overlay);
                } catch (Exception ex) {}
            }
        }
        try {
            super.onBackPressed();
        }catch (Exception e){
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        isAdsEnabled = -1;
        // t stays null unless set elsewhere, so the check avoids a NullPointerException here.
        if (t != null)
            t.cancel();
        super.onDestroy();
    }

    public boolean getRandomBoolean() {
        // Math.random is in [0, 1), so each outcome has about a one-in-two chance.
        return Math.random() < 0.5;
    }

    private void showFBShareDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.share));
        adb.setMessage(getString(R.string.share_des));
        adb.setIcon(com.libs.libprg.R.drawable.ic_launcher);
        adb.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shares a fixed store link through shareLink, so the outcome returns
                        // under request code 6565.
                        shareLink("https://play.google.com/store/apps/details?id=com.example.tvapp");
                    }
                });

        adb.setNegativeButton(getString(R.string.remind),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The negative button records the choice in the instance field only, not
                        // in preferences, and then closes the activity.
                        shared = true;
                        finish();

                    }
                });

        adb.show();
    }

    /**
     * The offline message here uses the string resource, while loadGameList's own offline branch
     * shows a literal text.
     */
    private void loadGameListIfOnline() {
        if (Utils.isOnline(MainActivity.this)) {
            loadGameList();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.offline), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 6565:
                // Records that sharing happened whenever the share screen returns, whatever the
                // resultCode.
                getSharedPreferences(Utils.APP_PREFERENCE, Context.MODE_PRIVATE).edit()
                        .putBoolean("share", true).commit();
                break;
            case 2222:
                count++;
                // count 1 skips the interstitial, count 2 tries it, count 3 skips and so on; any
                // exception while showing it is dropped.
                if (count % 2 == 0)
                    try {
                        displayInterstitial();
                    } catch (Exception e) {
                    }
                break;
            default:
                break;
        }
    }

    /**
     * Acts as a debounce flag for the share button, switched back on by a timer four seconds after
     * each tap.
     */
    private boolean shareEnabled = true;

    private void createContexMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popUpView = layoutInflater.inflate(R.layout.contex_popup, null, false);

        int widthInDp = 130;
        // Converts 130 dp to pixels with the screen density; at density 2.0 the popup is 260 px
        // wide.
        int widthInPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, widthInDp, getResources()
                        .getDisplayMetrics());

        // The final true makes the popup focusable, so it takes input while shown.
        pw = new PopupWindow(popUpView, widthInPixel, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pop_up_bg_drawable));
    }

    /**
     * Reattaches both button listeners on every show, replacing the previous ones. showAsDropDown
     * runs even when popUpView is null, so createContexMenu must have built pw first.
     */
    private void showPopupWindow(View view) {
        if (popUpView != null) {
            RelativeLayout shareBtn = (RelativeLayout) popUpView
                    .findViewById(R.id.shareBtn);
            shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the first tap inside the four-second window shares. Every tap, however,
                    // schedules a timer that re-enables sharing 4000 ms later.
                    if (shareEnabled) {
                        shareEnabled = false;
                        Toast.makeText(MainActivity.this,
                                getString(R.string.wait), Toast.LENGTH_SHORT)
                                .show();
                        shareLink("https://play.google.com/store/apps/details?id="
                                + getApplication().getPackageName());
                    }
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // Runs on the Timer's background thread, not the UI thread, and then
                            // cancels that timer.
                            shareEnabled = true;
                            timer.cancel();
                        }
                    }, 4000);

                    pw.dismiss();
                }
            });

            RelativeLayout refreshBtn = (RelativeLayout) popUpView.findViewById(R.id.refreshBtn);

            refreshBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadGameListIfOnline();
                    pw.dismiss();
                }
            });
        }

        pw.showAsDropDown(view);
    }

    /**
     * Tries to target the Facebook app directly. getPackageInfo throws when that package is
     * absent, and the intent is then replaced by a browser view of Facebook's sharer URL with the
     * link appended as is. Either way the activity starts under request code 6565, and a missing
     * handler shows an error toast.
     */
    public void shareLink(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);

        boolean facebookAppFound = false;

        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent.setPackage("com.facebook.katana");
            facebookAppFound = true;
        } catch (Exception e) {
        }

        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="
                    + link;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        try {
            startActivityForResult(intent, 6565);
        } catch (Exception ex) {
            Toast.makeText(mContext, "Error: Unable to share", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only warns when offline; it loads nothing.
     */
    private void loadFromInternet() {

        if (!Utils.isOnline(this)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.offline), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects a JSON array and maps each element's string form to a Game with Gson. A
     * JSONException anywhere returns an empty list, not the part already parsed. A Gson parsing
     * error is not caught here.
     */
    private ArrayList<Game> parseGames(String response) {

        Gson gson = new Gson();
        ArrayList<Game> list;
        try {
            JSONArray jary = new JSONArray(response);
            list = new ArrayList<Game>();
            for (int i = 0; i < jary.length(); i++) {
                Game item = gson.fromJson(jary.getString(i),
                        Game.class);

                list.add(item);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = new ArrayList<Game>();
        }

        return list;
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            switch (i) {
                case 0:

                    gamesTab1 = GamesFragment.getInstance(itemList, "n");

                    return gamesTab1;

                default:

                    gamesTab1 = GamesFragment.getInstance(itemList, "n");

                    return gamesTab1;
            }
        }

        // The page is named after the list it shows, so a new list gets a new fragment instead
        // of the one the pager kept for the old adapter.
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(itemList);
        }

        @Override
        public int getCount() {
            // Exactly one page, so the pager shows only position 0, titled "Section 0".
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Section " + position;
        }
    }

}
