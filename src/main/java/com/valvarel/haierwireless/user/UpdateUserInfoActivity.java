/*
 * Lets the signed-in user edit their profile and avatar. Fields are prefilled from uib, and the
 * save action validates username, phone and email before saveUserinfo posts them with ageRange and
 * isMale. Tapping the avatar opens a popup for the camera or the gallery, and onActivityResult
 * handles what comes back. A gallery pick is uploaded at once by UpLoadHeadImageTask, while a
 * camera shot first goes through DoCompressBmpTask, whose onPostExecute starts the upload. The
 * upload's response string is passed to uploadHeadImageInfo, which links it to the member id;
 * filepath is the shared state that carries the image path across these steps.
 */
package com.valvarel.haierwireless.user;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvarel.haierwireless.ExitApplication;
import com.valvarel.haierwireless.R;
import com.valvarel.haierwireless.activitys.AgeDialogActivity;
import com.valvarel.haierwireless.activitys.BaseActivity;
import com.valvarel.haierwireless.activitys.MainActivity;
import com.valvarel.haierwireless.utils.MyBitmapUtils;
import com.valvarel.haierwireless.utils.StringUtils;
import com.valvarel.haierwireless.utils.Tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity {
	/**
	 * All the injected views are null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.iv_avator)
	private ImageView iv_avator;
	@ViewInject(R.id.ll_age)
	private LinearLayout ll_age;
	@ViewInject(R.id.age_et)
	private TextView age_et;
	@ViewInject(R.id.iv_sex_male)
	private ImageView iv_sex_male;
	@ViewInject(R.id.iv_sex_female)
	private ImageView iv_sex_female;
	@ViewInject(R.id.ll_sex_male)
	private LinearLayout ll_sex_male;
	@ViewInject(R.id.ll_sex_female)
	private LinearLayout ll_sex_female;
	@ViewInject(R.id.username_et)
	private EditText username_et;
	@ViewInject(R.id.phoe_et)
	private EditText phoe_et;
	@ViewInject(R.id.email_et)
	private EditText email_et;
	private PopupWindow commentpop;
	
	/**
	 * Age range code sent as "Agerange" on save; it starts at "1" and is overwritten from uib or
	 * from the age dialog's result.
	 */
	public String ageRange="1";
	/**
	 * saveUserinfo sends Sex "1" when true and "0" when false; it starts true when uib gives no
	 * sex.
	 */
	private  boolean isMale=true;
	/**从相册获取***/
	private  final static int PHOTO_WITH_DATA = 1003;
	/**从照相机获取***/
	private  final static int REQ_CAMERA = 1004;
	/**
	 * Path of the avatar image to preview and upload; for the camera it is set before launching
	 * capture and read back in onActivityResult, for the gallery it is replaced by the picked
	 * file's path.
	 */
	private String filepath = null;
	/**
	 * Byte size of the captured photo; 100 bytes or less is treated as no photo taken.
	 */
	private long len=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo_acitivty);
		// Must run before initView, which reads every injected view.
		ViewUtils.inject(this);
		setUseTitle(R.string.modifyPersonalInfo);
		userBack();
		initView();
	}
	private void initView() {
		// Checks run in order (username not empty, username rule, phone, email); the first failure
		// shows its toast and returns, so no request is sent.
		initUserRightWordView(getResources().getString(R.string.save), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!username_et.getText().toString().trim().equals("")&&username_et.getText().toString().trim()!=null){
					if(!StringUtils.isUsername(username_et.getText().toString().trim())){
						toastShort(R.string.usernameRule);
						return;
					}
					if(!StringUtils.isMobileNO(phoe_et.getText().toString().trim())){
						toastShort(R.string.inputSuccPhoneNum);
						return;
					}
					if(!StringUtils.checkEmail(email_et.getText().toString().trim())){
						toastShort(R.string.inputSuccEmailAddr);
						return;
					}
					saveUserinfo();
				}else{
					toastShort(R.string.usernameIsNotNull);
				}
			}
		});
		// Prefill happens only when uib is present; otherwise the fields stay empty and the
		// defaults of ageRange and isMale hold.
		if(uib!=null){
			bitmapUtils.display(iv_avator, uib.Pic);
			username_et.setText(uib.Membername);
			phoe_et.setText(uib.Tel);
			email_et.setText(uib.Email);
			// Sex "1" selects male and any other non-null value selects female; a null Sex leaves
			// isMale true and the layout's own drawables.
			if(uib.Sex!=null){
				if(uib.Sex.equals("1")){//男
					isMale=true;
					iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_unselect);
					iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_selected);
				}else{
					isMale=false;
					iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_unselect);
					iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_selected);
				}
			}
			
			// ageRange is copied even for a code outside "1" to "6", in which case the label is
			// left unchanged.
			if(uib.Agerange!=null){
//				0-10,10-20,20-30,30-40,40-50,50以上
				ageRange=uib.Agerange;
				if(uib.Agerange.equals("1")){
					age_et.setText("0~10岁");
				}else  if(uib.Agerange.equals("2")){
					age_et.setText("10~20岁");
				}else  if(uib.Agerange.equals("3")){
					age_et.setText("20~30岁");
				}else  if(uib.Agerange.equals("4")){
					age_et.setText("30~40岁");
				}else  if(uib.Agerange.equals("5")){
					age_et.setText("40~50岁");
				}
				else  if(uib.Agerange.equals("6")){
					age_et.setText("大于50岁");
				}
			}

		}
		
		iv_avator.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initImagepop(v);
			}
		});
		ll_age.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UpdateUserInfoActivity.this,AgeDialogActivity.class);
				// Request code 1001 is matched in onActivityResult to read the "age" and "ageStr"
				// extras.
				startActivityForResult(intent, 1001);
			}
		});
		// Both branches end the same way: male becomes selected and the female drawable is
		// cleared, whatever the previous state.
		ll_sex_male.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMale){
					iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_selected);
					iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_unselect);
					isMale=true;
				}else{
					isMale=true;
					iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_unselect);
					iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_selected);
				}
			}
		});
		// Both branches end with female selected and isMale false.
		ll_sex_female.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMale){
					iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_unselect);
					iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_selected);
					isMale=false;
				}else{
					isMale=false;
					iv_sex_male.setBackgroundResource(R.drawable.hlowbattery_unselect);
					iv_sex_female.setBackgroundResource(R.drawable.hlowbattery_selected);
				}
			}
		});

	}
	/**
	 * Builds a new bottom popup on each avatar tap and stores it in commentpop, which each of the
	 * three buttons dismisses.
	 */
	private void initImagepop(View view) {
		View popview;
		LayoutInflater inflater = LayoutInflater.from(UpdateUserInfoActivity.this);
		popview = inflater.inflate(R.layout.photo_select_dialog, null);
		RelativeLayout rl_camera=(RelativeLayout) popview.findViewById(R.id.rl_camera);
		rl_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// 将文件所存放的目录
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddhhmmss");
				// The file name is a random string, then the current time as yyyyMMddhhmmss, then
				// ".jpg", so repeated shots get distinct names.
				String date = Tools.getInstance().getRandomString();
				date += dateFormat.format(new Date());
				date += ".jpg";
				// The camera is told where to write only when external storage is mounted, but
				// filepath is set either way.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File("/mnt/sdcard/", date)));
				}
				// The REQ_CAMERA branch of onActivityResult reads the photo's path from this
				// field, not from the result intent.
				filepath = "/mnt/sdcard/" + date; 
				startActivityForResult(getImageByCamera, REQ_CAMERA);
				commentpop.dismiss();
			}
		});
		RelativeLayout rl_photo=(RelativeLayout) popview.findViewById(R.id.rl_photo);
		rl_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 在相册中选取照片
				startActivityForResult(picture, PHOTO_WITH_DATA);
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.btn_no);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		// 添加到popupWindow
		commentpop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		commentpop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for all three request codes.
		if(resultCode==RESULT_OK){
			String age="";
			String ageStr="";
			switch (requestCode) {
				case 1001:
					// The "age" code becomes ageRange for the next save; "ageStr" is only the
					// label shown.
					age=data.getStringExtra("age");
					ageStr=data.getStringExtra("ageStr");
					age_et.setText(ageStr);
					ageRange=age;
					break;
				case PHOTO_WITH_DATA:
					if(data!=null){
						Uri selectedImage = data.getData();
						// The MediaStore DATA column holds the file path behind the picked content
						// Uri.
						String[] filePathColumns = new String[] { MediaStore.Images.Media.DATA };
						Cursor c = getContentResolver().query(selectedImage, filePathColumns,
								null, null, null);
						if (c == null) {
							toastShort(R.string.failed);
							break;
						}
						// If the cursor is empty or lacks the column, the index is -1, picturePath
						// stays null and a failure toast is shown.
						int columnIndex = c.moveToFirst() ? c.getColumnIndex(filePathColumns[0]) : -1;
						String picturePath = columnIndex < 0 ? null : c.getString(columnIndex);
						c.close();
						if (picturePath == null) {
							toastShort(R.string.failed);
							break;
						}
						filepath = picturePath;
						Bitmap tempBmp = MyBitmapUtils.decodeUriAsBitmapFine(picturePath,
								Config.RGB_565);
						iv_avator.setImageBitmap(tempBmp);
						// Gallery images are uploaded as picked, with no compression step.
						UpLoadHeadImageTask upLoadHeadImageTask=new UpLoadHeadImageTask();
						 upLoadHeadImageTask.execute(filepath,0+"");
					
					}
					break;
				case REQ_CAMERA:
					try {
						super.onActivityResult(requestCode, resultCode, data);
						Bitmap tempBmp = MyBitmapUtils.decodeUriAsBitmapFine(filepath,
								Config.RGB_565);
						iv_avator.setImageBitmap(tempBmp);
						File file = new File(filepath);
						len = file.length();
						// A missing file or one of 100 bytes or less returns after the preview,
						// with no upload.
						if (!file.exists() || len <= 100) {
							return;
						} else {
							// 压缩图片
							new DoCompressBmpTask().execute(file);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
	
		}
	
	}
	/**
	 * Runs compressBmpToFile on a background thread; onPostExecute runs on the main thread after
	 * it returns, so the upload of filepath starts only once compression has finished.
	 */
	private class DoCompressBmpTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			Tools.getInstance().compressBmpToFile(filepath,
					(File) params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {// 压缩完成后执行UpLoadHeadImageTask
			UpLoadHeadImageTask upLoadHeadImageTask=new UpLoadHeadImageTask();
			 upLoadHeadImageTask.execute(filepath,0+"");
		}
	}
	private class UpLoadHeadImageTask extends AsyncTask<String, Integer, String> { 
		/**
		 * The constructor runs on the creating thread, which is the main thread in both places it
		 * is used, so the toast shows once per upload.
		 */
		public UpLoadHeadImageTask() {
			toastShort(R.string.pictureUpload);
		}
		@Override
		protected String doInBackground(String... params) {  
			String res = "";
			try {
				 String end = "\r\n";
			     String twoHyphens = "--";
			     String boundary =  "*****"; 
			     try 
			     { 
			         URL url =new URL("https://app.example/appcommon/UploadFile.ashx");    
			         HttpURLConnection con=(HttpURLConnection)url.openConnection();    
			         con.setDoInput(true); 
			          con.setDoOutput(true); 
			          con.setUseCaches(false);//不使用Cache 
			          con.setRequestMethod("POST");         
			          con.setRequestProperty("Connection", "Keep-Alive"); 
			          con.setRequestProperty("Charset", "UTF-8");        
			          con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary); 

			          DataOutputStream ds = new DataOutputStream(con.getOutputStream()); 
			          ds.writeBytes(twoHyphens + boundary + end); 
			          ds.writeBytes("Content-Disposition: form-data; " +"name=\"file1\";filename=\"" +params[0].split("[/]")[params[0].split("[/]").length-1] +"\"" + end); 
			          ds.writeBytes(end);   //nextline and write file, FileInput... 

			          FileInputStream fStream = new FileInputStream(params[0]);         
			          int bufferSize = 1024; 
			          byte[] buffer = new byte[bufferSize]; 
			          int length = -1;  

			          // Copies the file in 1024-byte chunks; read returns -1 at end of file.
			          while((length = fStream.read(buffer)) != -1)    //write begin 
			         { 
			             ds.write(buffer, 0, length);    
			          } 

			          ds.writeBytes(end); 
			          ds.writeBytes(twoHyphens + boundary + twoHyphens + end); 

			          fStream.close(); 
			          ds.flush(); 
			         InputStream is = con.getInputStream(); 
			          int ch; 

			          StringBuffer b =new StringBuffer(); 

			         while((ch = is.read()) != -1) 
			         { 
			             // Each byte is cast to one char, so the response is read as single-byte
			             // text rather than decoded as UTF-8.
			             b.append((char)ch); 
			         } 

			         res = b.toString(); 

			         ds.close();
			         
			       } 
			      catch(Exception e) 
			      { 
			    	  res = "error";   
			      }
			} catch (Exception e) {
				res = "error";   
			}
			return res;  
		}

		@Override
		protected void onPostExecute(String result) {
			// Any other response is taken as the server's name for the uploaded file.
			if (result != null && !"error".equals(result)) {
				uploadHeadImageInfo(result);
			} else {
				toastShort(R.string.failed);
			}
		}
	}
	/**
	 * Posts the uploaded file name with the member id; Status "0" or "1" shows Memo, while other
	 * statuses, unparsable JSON and "noresult" show nothing.
	 */
	private void uploadHeadImageInfo(String fileName) {
		String url = "https://app.example/appPort/UploadHeadimageNew";
		// Connection timeout in milliseconds, here 200 seconds.
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("memberid", uib.Memberid);
		params.addBodyParameter("filename", fileName);
		// A cache expiry of 0 makes each call go to the server instead of reusing an earlier
		// response.
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				if (responseInfo.result == null || responseInfo.result.trim().equals("noresult")) {
						return;
				}
				try {
					JSONObject jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("Status");
					if (code.equals("0")) {
						toastShort( jsons.optString("Memo"));
					} else if (code.equals("1")) {
						toastShort(jsons.optString("Memo"));
					}
				} catch (Exception e) {
				}
				
			}

		});

	}
	/**
	 * 保存用户信息
	 */
	private void saveUserinfo(){
		String url = "https://app.example/appPort/SaveMemberInfo";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		// Sends the trimmed field values as already validated by the save click handler.
		params.addBodyParameter("memberid", uib.Memberid);
		params.addBodyParameter("UserName", username_et.getText().toString().trim());
		params.addBodyParameter("Tel", phoe_et.getText().toString().trim());
		params.addBodyParameter("Email", email_et.getText().toString().trim());
		params.addBodyParameter("Agerange", ageRange);
		if(isMale){
			params.addBodyParameter("Sex", "1");	
		}else{
			params.addBodyParameter("Sex", "0");
		}
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				// Set on any successful HTTP response, before the status is checked.
				ExitApplication.isPageInfoFlush = true;
				if (responseInfo.result == null || responseInfo.result.trim().equals("noresult")) {
						return;
				}
				try {
					JSONObject jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("Status");
					if (code.equals("0")) {
						toastShort( jsons.optString("Memo"));
					} else if (code.equals("1")) {
						toastShort(jsons.optString("Memo"));
						// On Status "1", MainActivity is brought back with CLEAR_TOP and curIndex
						// "3", and this screen finishes.
						Intent intent= new Intent(UpdateUserInfoActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("curIndex", "3");
						startActivity(intent);
						finish();
						
					}
				} catch (Exception e) {
				}
				
			}

		});

	
	}
}
