/*
 * Settings screen for the signed-in user's profile: it shows the avatar, nickname, sex, birthday
 * and usual city from userBean, and lets each be edited. Avatar edits run a chain of activity
 * results (camera or album, then the system crop, then setPicToView), followed by a background
 * upload in UpLoadTask and a profile update in updateImage. Sex, birthday and city edits each open
 * a bottom dialog, post one field to the same profile-update endpoint, and change the on-screen
 * text only when the server reports success. Logout clears stored data, signs out of RongIM,
 * clears the JPush alias through jHandler, and finishes with result code 9; a normal close
 * finishes with result code 4.
 */
package com.selvarix.user.ui.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.ImageBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.utils.UploadUtil;
import com.selvarix.user.widget.CenterDialog;
import com.selvarix.user.widget.RoundedImageView;
import com.selvarix.user.widget.wheel.OnWheelChangedListener;
import com.selvarix.user.widget.wheel.WheelView;
import com.selvarix.user.widget.wheel.adapters.ArrayWheelAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    /**
     * Order matters: initView must look up the views before initUser writes user data into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        marginTop($(R.id.setting_actionBar));
        initView();
        initUser();
        task = new UpLoadTask();
    }

    /**
     * The name is fixed once per activity instance when the field is initialised, so the camera
     * output path in ModifyAvatar and the file rebuilt in the TAKE result point at the same file;
     * if currentTimeMillis returned 123456, both would use 123456.jpg.
     */
    private String IMAGE_FILE_NAME = System.currentTimeMillis()+".jpg";

    // 请求码
    private static final int TAKE = 1;
    /**
     * TAKE, PICK and CROP are request codes that tell onActivityResult which step of the avatar
     * chain has returned; the nickname screen is recognised by its result code instead.
     */
    private static final int PICK = 2;
    private static final int CROP = 3;

    /**
     * 检查权限是否开启，返回是否可以操作外部存储
     * @return
     */
    private boolean canWriteStorage(){
        // Returns true only when the permission is already granted. Otherwise it asks for it with
        // request code 1 and returns false, so the camera is not launched on that tap and the user
        // has to tap again after granting.
        boolean canWriteStorage = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            //申请授权
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            canWriteStorage = true;
        }
        return canWriteStorage;
    }

    /**
     * Filled once by initView; they are later updated in place by the edit callbacks.
     */
    private RoundedImageView mUserAvatar;
    private TextView mUserNickName,mUserSex,mUserBirthday,mUserUsualCity;

    private void initView(){
        mUserAvatar = (RoundedImageView) $(R.id.setting_user_icon);//用户头像
        mUserNickName = (TextView) $(R.id.setting_user_nickname);//用户昵称
        mUserSex = (TextView) $(R.id.setting_user_sex);//用户性别
        mUserBirthday = (TextView) $(R.id.setting_user_birthday);//用户生日
        mUserUsualCity = (TextView) $(R.id.setting_user_usualCity);//用户常住城市
    }

    /**
     * Sex code 1 shows the man string and 2 the woman string; any other value leaves the layout's
     * default text. The avatar is loaded by Picasso, resized to 100x100 and centre-cropped.
     */
    private void initUser(){
        mUserNickName.setText(userBean.getNickname());
        Picasso.with(mActivity).load(userBean.getUser_img_url()).resize(100,100).centerCrop().into(mUserAvatar);
        try{
            int userSex = userBean.getUser_sex();
            switch (userSex){
                case 1:
                    mUserSex.setText(R.string.man);
                    break;
                case 2:
                    mUserSex.setText(R.string.woman);
                    break;
                default:
                    break;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // Birthday is shown as stored; values written by ModifyBirthday use year, two-digit month
        // and two-digit day with 年, 月 and 日 between them.
        mUserBirthday.setText(userBean.getUser_birthday());
        mUserUsualCity.setText(userBean.getUsual_city());
    }

    /**
     * 修改用户头像
     * @param view
     */
    public void ModifyAvatar(View view){
        // Opens a bottom dialog with camera, album and cancel choices; each choice closes the
        // dialog itself.
        View avatar = getMyView(R.layout.bottom_dialog_picture);
        initBottomDialog(avatar);
        avatar.findViewById(R.id.from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, nothing starts and the bottom dialog stays open.
                if(canWriteStorage()){

                    Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the full photo to this file, which is
                    // why the TAKE result rebuilds the path from IMAGE_FILE_NAME rather than
                    // reading the returned intent.
                    intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            IMAGE_FILE_NAME)));
                    startActivityForResult(intent_camera,TAKE);
                    closeBottomDialog();
                }
            }
        });

        avatar.findViewById(R.id.from_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK limited to images; the chosen item's Uri comes back as
                // data.getData() under PICK.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK);
                closeBottomDialog();
            }
        });

        avatar.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomDialog();
            }
        });
    }

    /**
     * 回调方法
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each step starts the next one: TAKE and PICK both pass an image Uri to startPhotoZoom,
        // and CROP hands the cropped result to setPicToView. Results other than RESULT_OK, apart
        // from the nickname code, are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case TAKE:
                    // Same location the camera was told to write to: the external storage root,
                    // "/" and IMAGE_FILE_NAME.
                    File temp = new File(Environment.getExternalStorageDirectory()+"/"+ IMAGE_FILE_NAME);

                    //把图片传入下一个方法，做剪切
                    startPhotoZoom(Uri.fromFile(temp));
                    break;
                case PICK:
                    try {
                        // A null data intent makes this throw, and the catch below turns it into a
                        // logged no-op.
                        startPhotoZoom(data.getData());
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                    break;
                case CROP:
                    if(data != null){
                        setPicToView(data);
                    }
                    break;
            }
        }else if(resultCode == Constant.M_TO_S_CODE){

            // 修改昵称返回后更新显示
            Bundle bundle = data.getExtras();
            // Reached when ModifyNickNameActivity finishes with result code M_TO_S_CODE; the new
            // name is read from the "nickName" extra and shown without any further request.
            mUserNickName.setText(bundle.getString("nickName"));
        }

    }

    /**
     * 裁剪图片
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks for a square crop (aspect 1:1) scaled to 300x300 JPEG. return-data=true makes the
        // cropped bitmap come back in the result extras under "data", which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300); // 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP);
    }

    /**
     * Filesystem path of the cropped image after it is saved to the media store; also stored in
     * preferences under "avatar_path".
     */
    private String path;               // 保存裁剪后图片的本地路径
    private Bitmap bitmap;

    /**
     * 将图片加载进控件，上传图片获取结果
     * @param picdata
     */
    private void setPicToView(Intent picdata) {

        // The cropped bitmap is saved to the media store to get a content Uri, the Uri is queried
        // for its file path, and that path is persisted, shown and uploaded. Without extras
        // nothing happens.
        Bundle extras = picdata.getExtras();

        if(extras != null){
            bitmap = extras.getParcelable("data");
            // 这里得到uri
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
            // 获取图片的真实地址path
            String[] proj = { MediaStore.Images.Media.DATA };

            // Only the DATA column is requested; moveToFirst below positions on the single
            // matching row before it is read.
            Cursor cursor = managedQuery(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            Log.d(Constant.TAG,"path=         "+path);

            MySharedPrefUtil.saveData(getApplicationContext(),"avatar_path",path);
            // The avatar shows the new bitmap right away, before the upload or profile update has
            // finished.
            mUserAvatar.setImageBitmap(bitmap);

            // AsyncTask 只能执行一次，每次上传都新建
            task = new UpLoadTask();
            task.execute(path,"https://203.0.113.10/yxServer/uploadImage.action");
        }
    }

    /**
     * Replaced on every avatar upload because one AsyncTask instance can be executed only once.
     */
    private UpLoadTask task;

    /**
     * 将获取的上传结果返回的url上传到服务器头像上
     */
    private class UpLoadTask extends AsyncTask<String,Integer,String>{

        /**
         * Set on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
         * runs on the main thread after doInBackground returns.
         */
        private boolean uploaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is closed in onPostExecute on failure, or by
            // updateImage's listeners on success.
            initDialog("正在上传");
        }

        @Override
        protected String doInBackground(String... params) {
            // Parameters arrive in the order passed to execute: local file path first, upload URL
            // second.
            String path = params[0];
            String url = params[1];
            String result = UploadUtil.uploadFile(new File(path), url);
            Log.d("上传拿到的图片地址",result);
            // If parsing yields null, the task returns a failure text and uploaded stays false.
            ImageBean imageBean = JSON.parseObject(result,ImageBean.class);
            if (imageBean == null) {
                return "上传失败";
            }
            uploaded = imageBean.isSuccess();
            // The single returned string carries the image URL on success or the server message on
            // failure; onPostExecute uses uploaded to tell which.
            return uploaded ? imageBean.getImage_url() : imageBean.getMsg();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!uploaded) {
                // 上传失败时只提示，不把提示当作头像地址
                closeDialog();
                Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The returned URL is percent-decoded as UTF-8 before it is stored, for example
                // "a%2Fb.jpg" becomes "a/b.jpg".
                String url = URLDecoder.decode(s,"UTF-8");
                updateImage(url);
                Log.d("image____",url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新头像
     * @param image_url
     */
    private void updateImage(final String image_url){
        // Posts user_id and user_img_url to the profile-update endpoint. On success, RongIM's
        // cached user info is refreshed with the user id, current nickname and new image URL, so
        // chat views pick up the new avatar. The progress dialog from UpLoadTask is closed on
        // success, failure and network error.
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/info.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("________________A",s);
                        BaseResultBean baseResultBean = JSON.parseObject(s,BaseResultBean.class);
                        if(baseResultBean.isSuccess()){
                            closeDialog();
                            Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            // The numeric user id is turned into a string by concatenation,
                            // because RongIM UserInfo takes a string id.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(""+userBean.getUser_id(),userBean.getNickname(),Uri.parse(image_url)));
                        }else{
                            closeDialog();
                            Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                closeDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getMap supplies the base request parameters, and the field being changed is
                // added to them.
                Map<String,String> map = getMap();
                map.put("user_id",""+userBean.getUser_id());
                map.put("user_img_url",image_url);
                return map;
            }
        };
        addRequest(baseRequest);
    }

    /**
     * 修改昵称
     * @param view
     */
    public void ModifyNickName(View view){
        // Started with M_TO_S_CODE as the request code; the result is matched on the result code
        // in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(mActivity,ModifyNickNameActivity.class);
        startActivityForResult(intent,Constant.M_TO_S_CODE);
    }

    /**
     * Kept on the activity so the request parameters and the success callback use the same
     * formatted string.
     */
    private String birthday;

    /**
     * 修改生日
     * @param view
     */
    public void ModifyBirthday(View view){
        // The picker's maximum date is set to now, so no future birthday can be chosen.
        View birthdayView = LayoutInflater.from(mActivity).inflate(R.layout.bottom_dialog_birthday,null);

        Calendar now = Calendar.getInstance();
        datePicker = (DatePicker) birthdayView.findViewById(R.id.birthday);
        datePicker.setMaxDate(now.getTime().getTime());

        initBottomDialog(birthdayView);
        birthdayView.findViewById(R.id.getBirthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs when the confirm button is tapped: it formats the picked date, posts it,
                // and updates the screen on success.
                initDialog("正在修改");
                int year = datePicker.getYear();
                // DatePicker months are zero-based, so 1 is added.
                int month = datePicker.getMonth()+1;
                int day = datePicker.getDayOfMonth();

                // Pads to two digits: month 5 becomes "05", while 12 stays "12".
                String sM = month <= 9 ? "0"+month : ""+month;
                String sD = day <= 9 ? "0"+day : ""+day;

                birthday = year+"年"+sM+"月"+sD+"日";
                Log.d(Constant.TAG,birthday);
                BaseRequest baseRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/info.action",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                BaseResultBean baseResultBean = JSON.parseObject(s,BaseResultBean.class);
                                if(baseResultBean.isSuccess()){
                                    Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    // Reads the activity field rather than a local copy; it still
                                    // holds the value sent, because it is only reassigned on the
                                    // next confirm.
                                    mUserBirthday.setText(SettingActivity.this.birthday);
                                    closeDialog();
                                }else{
                                    Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    closeDialog();
                                }
                                // The bottom dialog is closed after every parsed response, success
                                // or not; on a network error only the progress dialog is closed.
                                closeBottomDialog();
                            }
                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                        closeDialog();
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = getMap();
                        map.put("user_id",""+userBean.getUser_id());
                        map.put("user_birthday",birthday);
                        return map;
                    }
                };
                addRequest(baseRequest);
            }
        });


    }

    /**
     * Assigned each time ModifyBirthday inflates a new dialog; read by the confirm listener.
     */
    private DatePicker datePicker;

    /**
     * 修改性别
     * @param view
     */
    public void ModifySex(View view){
        // Each choice starts updateSex and closes the bottom dialog at once, without waiting for
        // the server.
        mSexView = LayoutInflater.from(mActivity).inflate(R.layout.bottom_dialog_sex,null);
        initBottomDialog(mSexView);
        mSexView.findViewById(R.id.man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSex(1,"男");
                closeBottomDialog();
            }
        });
        mSexView.findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSex(2,"女");
                closeBottomDialog();
            }
        });
    }

    /**
     * 修改性别接口
     * @param sex
     * @param sexText
     */
    private void updateSex(final int sex, final String sexText){
        // The code sent (1 or 2) matches the mapping in initUser; sexText is shown only after the
        // server reports success.
        initDialog("正在修改");
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/info.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        BaseResultBean baseResultBean = JSON.parseObject(s,BaseResultBean.class);
                        if(baseResultBean.isSuccess()){
                            mUserSex.setText(sexText);
                            Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();

                            closeDialog();
                        }else{
                            Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            closeDialog();
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                closeDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = getMap();
                map.put("user_id",""+userBean.getUser_id());
                map.put("user_sex",""+sex);
                return map;
            }
        };
        addRequest(baseRequest);
    }

    /**
     * 修改常住城市
     * @param view
     */
    public void ModifyUsualCity(View view){
        initWheel();
    }

    private View mSexView;                                          //选择性别布局
    private View mWheelView;                                        //城市选择布局
    private WheelView mViewProvince;                                //省滚轮
    private WheelView mViewCity;                                    //市滚轮

    /**
     * 初始化滚轮
     */
    private void initWheel(){
        // The dialog is attached first. Data is loaded before listeners are added, so the province
        // wheel, city wheel and mCurrentProvinceName are filled before any change event arrives.
        mWheelView = LayoutInflater.from(mActivity).inflate(R.layout.bottom_dialog_usual_city,null);
        mViewProvince = (WheelView) mWheelView.findViewById(R.id.id_province);
        mViewCity = (WheelView) mWheelView.findViewById(R.id.id_city);
        initBottomDialog(mWheelView);

        setUpData();
        setUpListener();

        mWheelView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as province, "-", city; for example province P and city C are sent as
                // "P-C".
                String mCity = mCurrentProvinceName+"-"+mCurrentCityName;
                updateCity(mCity);
            }
        });

    }

    /**
     * 修改常住城市接口
     * @param city
     */
    private void updateCity(final String city){
        // Same request pattern as updateSex, sending usual_city. The bottom dialog is closed after
        // any parsed response.
        initDialog("正在修改");
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/info.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        BaseResultBean baseResultBean = JSON.parseObject(s,BaseResultBean.class);
                        if(baseResultBean.isSuccess()){
                            mUserUsualCity.setText(city);
                            Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();

                            closeDialog();
                        }else{
                            Toast.makeText(mActivity, baseResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            closeDialog();
                        }
                        closeBottomDialog();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                closeDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = getMap();
                map.put("user_id",""+userBean.getUser_id());
                map.put("usual_city",city);
                return map;
            }
        };
        addRequest(baseRequest);
    }

    /**
     * Shared by both wheels. A province change rebuilds the city list and resets it to index 0;
     * then, for either wheel, the city name is looked up from the current province's array at the
     * city wheel's index.
     */
    private OnWheelChangedListener listener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel == mViewProvince) {
                updateCities();
            }
            mCurrentCityName = mCitisDataMap.get(mCurrentProvinceName)[mViewCity.getCurrentItem()];
        }
    };

    private void setUpListener(){
        mViewProvince.addChangingListener(listener);
        mViewCity.addChangingListener(listener);	// 添加change事件
    }

    private void setUpData() {
        initProvinceData();  //解析省市数据
        // Province names come from mProvinceData, filled by initProvinceData just above.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, mProvinceData));		// 设置省级别滚轮数据
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        // Seven rows are visible on each wheel.
        mViewCity.setVisibleItems(7);
        // Fills the city wheel for the initially selected province and sets mCurrentProvinceName.
        updateCities();
    }

    private void updateCities() {
        // Province index gives the province name, and that name gives its city array from
        // mCitisDataMap.
        int pCurrent = mViewProvince.getCurrentItem();		//获取当前省下标
        mCurrentProvinceName = mProvinceData[pCurrent];		// 赋值当前省
        String[] cities = mCitisDataMap.get(mCurrentProvinceName); //把当前省拿去哈希表进行匹配相应城市

        // A province with no entry gets a one-item list holding an empty string, so the city wheel
        // is never given a null array.
        if (cities == null) {
            cities = new String[] { "" };
        }

        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, cities));
        // Reset to the first city because the previous index may not exist in the new list.
        mViewCity.setCurrentItem(0);		//设置 0下标 位置
    }

    /**
     * 修改密码
     * @param view
     */
    public void ModifyPassword(View view){
        startActivity(new Intent(mActivity,ModifyPasswordActivity.class));
    }

    /**
     * 退出
     * @param view
     */
    public void Logout(View view){


        // Shows a centred confirm dialog that can be dismissed by tapping outside or with back;
        // only the exit button performs the logout.
        View myView = LayoutInflater.from(mActivity).inflate(R.layout.center_exit,null);
        final CenterDialog centerDialog = new CenterDialog(myView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView exit = (TextView) myView.findViewById(R.id.exit);
        TextView cancel = (TextView) myView.findViewById(R.id.cancel);
        centerDialog.setOutsideTouchable(true);
        centerDialog.setCanceledOnTouchOutside(true);
        centerDialog.setCancelable(true);
        centerDialog.show();

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerDialog.dismiss();
                // Local stored data is cleared first; the log line below prints what getUser
                // returns after the clear.
                MySharedPrefUtil.cleanData(mActivity);
                Log.i("isUser?",MySharedPrefUtil.getUser(mActivity)+"");
                RongIM.getInstance().logout();
                // An empty alias is passed to JPush; the call is posted through jHandler rather
                // than made directly.
                setAlias("");
                Intent intent = new Intent();
                intent.setClass(mActivity,MainActivity.class);
                // Result code 9 tells the caller that a logout happened, as opposed to code 4 from
                // callToRefreshInfo.
                setResult(9,intent);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerDialog.dismiss();
            }
        });
    }

    /**
     * 刷新用户数据，返回MainActivity
     * @param view
     */
    public void CloseSetting(View view){
        // Closing through the button takes the same path as the back key.
        callToRefreshInfo();
    }

    /**
     * 点击返回按钮时，刷新用户数据，返回MainActivity
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with result code 4 through callToRefreshInfo; other keys do
        // nothing here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            callToRefreshInfo();
        }
        return false;
    }

    /**
     * Result code 4 tells the caller to refresh its user data.
     */
    private void callToRefreshInfo(){
        Intent intent = new Intent();
        intent.setClass(mActivity, MainActivity.class);
        setResult(4,intent);
        finish();
    }

    /**
     * 极光别名设置
     */
    String TAG = "极光推送";
    /**
     * Only logs the outcome: code 0 is success, 6002 is a timeout, and every other code is logged
     * as an error. No retry is scheduled here.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.i(TAG, logs);
                    break;

                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Created without an explicit Looper, so it runs on the thread that built the activity.
     * Message what 1 sets the JPush alias to the string in msg.obj, with null tags.
     */
    private Handler jHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String userId = (String) msg.obj;

            switch (msg.what) {
                case 1:
                    JPushInterface.setAliasAndTags(getApplicationContext(), userId, null, mAliasCallback);
                    break;
            }
        }
    };

    /**
     * 设置别名
     * @param userId
     */
    private void setAlias(String userId){
        // Queues the alias change instead of applying it at once, so setAliasAndTags runs later
        // when jHandler handles the message.
        Message msg = jHandler.obtainMessage();
        msg.what = 1;
        msg.obj = userId;
        jHandler.sendMessage(msg);
    }
}
