/*
 * Hosts four tab fragments in one container and switches between them by hiding the current one
 * and adding or showing the chosen one. currentFragment tracks the visible tab.
 * onSaveInstanceState stores its class name, and onCreate uses that name together with the
 * class-name tags to show the same tab after recreation. The friends tab, the my tab and the
 * scanner entry need a non-null userBean from BaseActivity; without it, home is selected again and
 * the login screen opens. onActivityResult maps result codes to tab changes, onStart lets an
 * "update" extra refresh the my tab, and the back key asks before ending the process.
 */
package com.selvarix.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.ui.friends.FriendsFragment;
import com.selvarix.user.ui.home.HomeFragment;
import com.selvarix.user.ui.my.MyFragment;
import com.selvarix.user.ui.nearby.NearbyFragment;
import com.selvarix.user.widget.CenterDialog;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String STATE_FRAGMENT_SHOW = "STATE_FRAGMENT_SHOW";

    private HomeFragment homeFragment;
    private NearbyFragment nearbyFragment;
    private FriendsFragment friendsFragment;
    private MyFragment myFragment;
    /**
     * Starts as a plain Fragment that is never added, so currentFragment is not null when the
     * first showFragment hides it.
     */
    private Fragment currentFragment = new Fragment();
    private RadioButton mainHome;
    private RadioButton mainNearby;
    private RadioButton mainFriends;
    private RadioButton mainMy;

    private FragmentManager fm;

    /**
     * Stays -1 when the launching intent carries no "update" extra.
     */
    private int isUpdate = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        marginTop($(R.id.main_actionBar));
        initView();
        // fm must be set before the restore branch or showFragment uses it.
        fm = getSupportFragmentManager();
        // The FragmentManager has already restored the added fragments. They are found by their
        // class-name tags, which must match the tags showFragment uses when adding. A tab that was
        // never opened was not restored: it is made fresh, as on a fresh start, and added on its
        // first click. Only the restored tabs are hidden.
        if (savedInstanceState != null) {
            String saveName = savedInstanceState.getString(STATE_FRAGMENT_SHOW);
            homeFragment = (HomeFragment) fm.findFragmentByTag(HomeFragment.class.getName());
            nearbyFragment = (NearbyFragment) fm.findFragmentByTag(NearbyFragment.class.getName());
            friendsFragment = (FriendsFragment) fm.findFragmentByTag(FriendsFragment.class.getName());
            myFragment = (MyFragment) fm.findFragmentByTag(MyFragment.class.getName());
            homeFragment = homeFragment == null ? new HomeFragment() : homeFragment;
            nearbyFragment = nearbyFragment == null ? new NearbyFragment() : nearbyFragment;
            friendsFragment = friendsFragment == null ? new FriendsFragment() : friendsFragment;
            myFragment = myFragment == null ? new MyFragment() : myFragment;
            // A missing or empty saved name falls back to showing the home tab.
            if (TextUtils.isEmpty(saveName)) {
                hideAdded(fm.beginTransaction(), nearbyFragment, friendsFragment, myFragment)
                        .show(homeFragment)
                        .commit();
                currentFragment = homeFragment;
            } else {
                // Matches the class name written by onSaveInstanceState. For example, a saved
                // FriendsFragment name takes the third branch, which hides the other added tabs
                // and shows friendsFragment. Any name that matches none of the first three tabs
                // falls into the last branch, which shows myFragment.
                if (saveName.equals(homeFragment.getClass().getName())) {
                    hideAdded(fm.beginTransaction(), nearbyFragment, friendsFragment, myFragment)
                            .show(homeFragment)
                            .commit();
                    currentFragment = homeFragment;
                } else if (saveName.equals(nearbyFragment.getClass().getName())) {
                    hideAdded(fm.beginTransaction(), homeFragment, friendsFragment, myFragment)
                            .show(nearbyFragment)
                            .commit();
                    currentFragment = nearbyFragment;
                } else if (saveName.equals(friendsFragment.getClass().getName())) {
                    hideAdded(fm.beginTransaction(), homeFragment, nearbyFragment, myFragment)
                            .show(friendsFragment)
                            .commit();
                    currentFragment = friendsFragment;
                } else {
                    hideAdded(fm.beginTransaction(), homeFragment, nearbyFragment, friendsFragment)
                            .show(myFragment)
                            .commit();
                    currentFragment = myFragment;
                }
            }
        } else {
            // On a fresh start only home gets added, through showFragment; the other tabs are
            // added on their first click.
            homeFragment = new HomeFragment();
            nearbyFragment = new NearbyFragment();
            friendsFragment = new FriendsFragment();
            myFragment = new MyFragment();
            showFragment(homeFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        if (intent != null) {
            // getIntent keeps returning the launching intent, so an "update" of 1 refreshes
            // myFragment on every onStart, not just the first.
            isUpdate = intent.getIntExtra("update", -1);
            if (isUpdate != -1) {
                if (isUpdate == 1) {
                    myFragment.update();
                }
            }
        }
    }

    public void toNearBy() {
        // performClick goes through onClick, so the radio selection and the shown fragment change
        // together.
        mainNearby.performClick();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the class name is stored; onCreate matches it against the four tab classes.
        outState.putString(STATE_FRAGMENT_SHOW, currentFragment.getClass().getName());
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mainHome = (RadioButton) $(R.id.main_tab_home);
        mainNearby = (RadioButton) $(R.id.main_tab_nearby);
        mainFriends = (RadioButton) $(R.id.main_tab_friends);
        mainMy = (RadioButton) $(R.id.main_tab_my);
        mainHome.setOnClickListener(this);
        mainNearby.setOnClickListener(this);
        mainFriends.setOnClickListener(this);
        mainMy.setOnClickListener(this);

    }

    /**
     * Hides only fragments that are already in the manager, skipping tabs that were never opened
     * before recreation. It returns the same transaction so show and commit can be chained onto
     * it.
     */
    private static FragmentTransaction hideAdded(FragmentTransaction transaction, Fragment... fragments) {
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        return transaction;
    }

    /**
     * 跳转界面
     *
     * @param fg
     */
    private void showFragment(Fragment fg) {
        FragmentTransaction transaction = fm.beginTransaction();
        // The first showing adds fg under its class name as tag, the tag onCreate looks up after
        // recreation; later showings only unhide it.
        if (!fg.isAdded()) {
            transaction
                    .hide(currentFragment)
                    .add(R.id.main_fragment_contain, fg, fg.getClass().getName());
        } else {
            transaction
                    .hide(currentFragment)
                    .show(fg);
        }
        // currentFragment changes before commit, and commit only schedules the transaction to run
        // later.
        currentFragment = fg;
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home:
                showFragment(homeFragment);
                break;
            case R.id.main_tab_nearby:
                showFragment(nearbyFragment);
                break;
            case R.id.main_tab_friends:
                // With no userBean, clicking home resets the radio selection and the shown
                // fragment to home before the login screen opens.
                if (userBean == null) {
                    mainHome.performClick();
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                } else {
                    showFragment(friendsFragment);
                }
                break;
            case R.id.main_tab_my:
                if (userBean == null) {
                    mainHome.performClick();
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.setFlags(2333);
                    startActivity(intent);
                } else {
                    showFragment(myFragment);
                }
                break;
            default:
                break;
        }
    }

    public void openZxing(View v) {
        if (userBean == null) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.setFlags(2333);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ZxingActivity.class);
            // onActivityResult switches on the result code, not on this request code, so results
            // from any activity this one starts are handled alike.
            startActivityForResult(intent, 815);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 returns to home, 4 goes to my, and 9 clears userBean and returns to home,
        // so later clicks on friends or my open login again.
        switch (resultCode) {
            case 1:
                mainHome.performClick();
                break;
            case 4:
                mainMy.performClick();
                break;
            case 9:
                userBean = null;
                mainHome.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Reassigned for each exit dialog that the back key opens.
     */
    private TextView ok;
    private TextView cancel;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press opens the dialog; returning true stops the default
        // back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            View bgView = LayoutInflater.from(mActivity).inflate(R.layout.center_system_out, null);
            final CenterDialog centerDialog = new CenterDialog(bgView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            centerDialog.setOutsideTouchable(true);
            centerDialog.setCanceledOnTouchOutside(true);
            centerDialog.setCancelable(true);
            centerDialog.show();

            ok = (TextView) bgView.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    centerDialog.dismiss();
                    // finish followed by System.exit(0) ends the whole process, not only this
                    // activity.
                    finish();
                    System.exit(0);
                }
            });
            cancel = (TextView) bgView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    centerDialog.dismiss();
                }
            });
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
