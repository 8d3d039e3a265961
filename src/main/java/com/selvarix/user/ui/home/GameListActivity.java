/*
 * Shows a fixed list of four games and, when a row is tapped, tries to open that game's installed
 * app by its explicit package and activity names. If opening fails, it offers to download the
 * game's APK from a URL held in API. onCreate sets up the views, fills the list, then binds the
 * adapter and click handler, in that order. The download path first checks that the system
 * download service is enabled, then checks the network: on mobile data it asks again before
 * downloading, and on Wi-Fi it downloads at once.
 */
package com.selvarix.user.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.GameAdapter;
import com.selvarix.user.bean.Game;
import com.selvarix.user.utils.API;
import com.selvarix.user.utils.ApkUpdateUtils;
import com.selvarix.user.utils.FileDownloadManager;
import com.selvarix.user.widget.CenterDialog;

import java.util.ArrayList;
import java.util.List;

/***
 * 游戏列表
 */
public class GameListActivity extends BaseActivity {

    /**
     * Filled only by getGame. A row's index in this list is the position the click switch uses, so
     * the order decides which app a row opens.
     */
    private List<Game> gameList;	//游戏列表
    /**
     * Set again on every downApkDialog call, so they always point at the buttons of the newest
     * download dialog.
     */
    private TextView download,cancel;
    private GameAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        marginTop($(R.id.game_actionBar));
        // Must run before getGame, because getGame adds to gameList and initGame uses listView;
        // both would still be null otherwise.
        initView();
        getGame();
    }

    /**
     * Takes a View so it matches a click-handler signature; it ignores the view and just closes
     * the activity.
     */
    public void CloseGame(View v){
        finish();
    }

    //初始化游戏列表和视图
    private void initView(){
        gameList = new ArrayList<Game>();
        listView = $(R.id.game_listView);
    }

    //获取游戏
    private void getGame() {
        Game game1 = new Game();
        game1.setGame_id(0);
        game1.setGame_name("公社麻将");
        game1.setGame_score(5);
        game1.setContent("最好玩的麻将游戏");
        Game game2 = new Game();
        game2.setGame_id(1);
        game2.setGame_name("南通长牌");
        game2.setGame_score(4);
        game2.setContent("最好玩的棋牌游戏");
        Game game3 = new Game();
        game3.setGame_id(2);
        game3.setGame_name("巢湖麻将");
        game3.setGame_score(5);
        game3.setContent("更好玩，更真实");
        Game game4 = new Game();
        game4.setGame_id(3);
        game4.setGame_name("松原麻将");
        game4.setGame_score(5);
        game4.setContent("正宗的松原麻将");
        // Adding at index 0, 1, 2, 3 to the empty list works the same as appending. These
        // positions must match the cases in initGame, since the click handler goes by row position
        // and never reads game_id.
        gameList.add(0, game1);
        gameList.add(1,game2);
        gameList.add(2,game3);
        gameList.add(3,game4);
        initGame();
    }

    //加载Game列表数据
    private void initGame() {
        adapter = new GameAdapter(gameList,mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case builds an explicit component for one game and starts it. startActivity
                // throws when that app is not installed, and the catch opens the download dialog
                // with that game's URL. For example, tapping row 2 tries com.Qiwu.ChaohuMajiang
                // and, on failure, passes API.CHAOHU. Any position above 3 does nothing.
                switch (position){
                    case 0:
                        ComponentName componentName = new ComponentName("org.cocos2dx.mahjong","org.cocos2dx.lua.AppActivity");
                        try{
                            Intent intent = new Intent();
                            intent.setComponent(componentName);
                            startActivity(intent);

                        }catch (Exception e){
                            // The catch takes any Exception, so any failure to start the app, not
                            // only a missing install, leads to the download offer.
                            downApkDialog(API.MAJ);
                        }

                        break;
                    case 1:
                        ComponentName componentName1 = new ComponentName("com.jstbgame.lgpoker","com.jstbgame.lgpoker.app");
                        try{
                            Intent intent = new Intent();
                            intent.setComponent(componentName1);
                            startActivity(intent);
                        }catch (Exception e){
                            downApkDialog(API.CHPAI);
                        }

                        break;
                    case 2:
                        ComponentName componentName2 = new ComponentName("com.Qiwu.ChaohuMajiang","org.cocos2dx.cpp.SplashActivity");
                        try{
                            Intent intent = new Intent();
                            intent.setComponent(componentName2);
                            startActivity(intent);
                        }catch (Exception e){
                            downApkDialog(API.CHAOHU);
                        }
                        break;
                    case 3:
                        ComponentName componentName3 = new ComponentName("com.Qiwu.SongyuanMajiang","org.cocos2dx.cpp.SplashActivity");
                        try{
                            Intent intent = new Intent();
                            intent.setComponent(componentName3);
                            startActivity(intent);
                        }catch (Exception e){
                            downApkDialog(API.SONGYUAN);
                        }
                        break;
					default:
						break;
                }
            }
        });
    }

    //下载游戏Dialog
    public void downApkDialog(final String downUrl){
        final View myView = LayoutInflater.from(mActivity).inflate(R.layout.center_download, null);
        final CenterDialog centerDialog = new CenterDialog(myView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        centerDialog.setOutsideTouchable(true);
        centerDialog.setCanceledOnTouchOutside(true);
        centerDialog.setCancelable(true);
        centerDialog.show();
        // Views are looked up from the inflated myView and not the activity, since the buttons
        // live in the dialog's layout.
        download = (TextView)myView.findViewById(R.id.download_ok);
        cancel = (TextView)myView.findViewById(R.id.download_cancel);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first dialog closes before any toast, settings screen or second dialog
                // appears.
                centerDialog.dismiss();
                // When the download service is off, the user is sent to its settings and nothing
                // is downloaded. They must tap the row again after enabling it.
                if (!FileDownloadManager.getInstance(mActivity).canDownloadState()) {
                    Toast.makeText(mActivity, "下载服务不可用,请您启用", Toast.LENGTH_SHORT).show();
                    FileDownloadManager.getInstance(mActivity).showDownloadSetting();
                }else {
                    ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // 无移动网络或无WiFi的设备上 getNetworkInfo 可能返回 null
                    NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A null NetworkInfo leaves a null state, and a null state matches neither
                    // branch below.
                    NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
                    NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
                // Mobile is checked before Wi-Fi, so if both report connected or connecting, the
                // mobile confirmation still appears. If neither is up, nothing happens and no
                // message is shown.
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    // These locals hide the outer myView, centerDialog and cancel, so the buttons
                    // here close only this second dialog.
                    View myView = LayoutInflater.from(mActivity).inflate(R.layout.center_update, null);
                    final CenterDialog centerDialog = new CenterDialog(myView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView update = (TextView) myView.findViewById(R.id.update_ok);
                    TextView cancel = (TextView) myView.findViewById(R.id.update_cancel);
                    TextView content = (TextView) myView.findViewById(R.id.content);
                    TextView versionTitle = (TextView) myView.findViewById(R.id.versionTitle);
                    versionTitle.setText("检测到您正在使用3/4G网络");
                    content.setText("是否继续?");
                    centerDialog.setOutsideTouchable(true);
                    centerDialog.setCanceledOnTouchOutside(true);
                    centerDialog.setCancelable(true);
                    centerDialog.show();
                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(mActivity,"正在下载游戏",Toast.LENGTH_SHORT).show();
                            // The download title is the app name plus a fixed suffix, and downUrl
                            // is the URL captured from the tapped row.
                            ApkUpdateUtils.download(mActivity, downUrl,getResources().getString(R.string.app_name)+"-游戏" );
                            centerDialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            centerDialog.dismiss();
                        }
                    });
                } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                    // On Wi-Fi the download starts with no extra confirmation.
                    Toast.makeText(mActivity,"正在下载游戏",Toast.LENGTH_SHORT).show();
                    ApkUpdateUtils.download(mActivity, downUrl,getResources().getString(R.string.app_name)+"-游戏" );

                }
            }
            }
        });
        // Cancel only closes the first dialog, and no download or network check runs.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerDialog.dismiss();
            }
        });
    }
}
