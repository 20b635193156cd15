/*
 * Shows the models of one brand of cutting templates, or the models of every "hot" brand of the
 * current product type that match a typed keyword, and opens the next screen for the model the
 * user taps. The model data is JSON held in ParmUtil.brandDataInfo; worker threads parse it into
 * eight parallel origin lists on getParam and then post SHOW_DATA_TO_VIEW to MyHandler. On the
 * main thread, the handler calls showList, which splits each name into a base name and a dash
 * suffix with SeparateModel and binds the base names to the ListView. onCreate must create
 * mHandler before initData starts any thread, since every worker reports through it. A Bluetooth
 * ACL receiver, registered in onCreate and unregistered in onDestroy, also reports link changes
 * through the same handler.
 */
package com.ixderex.vivancut3pro;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixderex.adapter.ModelListAdapter;
import com.ixderex.data.BrandDataInfo;
import com.ixderex.util.CommonTool;
import com.ixderex.util.ConstantData;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.MyDatabaseUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProDialogView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Implements CustomAdapt so the autosize library sizes this screen through isBaseOnWidth and
 * getSizeInDp, and OnClickListener for the search button and the back area.
 */
public class ModelListViewActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener{

	/**
	 * Receives results from the parsing threads and from the Bluetooth receiver and handles them
	 * on the main thread; it must exist before initData runs.
	 */
	private MyHandler mHandler;
	/**
	 * Progress dialog shown while models load or a search runs; MyHandler cancels it when results
	 * arrive.
	 */
	private ProDialogView proDialog=new ProDialogView();
	private LinearLayout layout_back;
	private ListView mListView;
	private ModelListAdapter adapter;
	private TextView tv_show_type;
	private EditText ed_search;
	private Button bt_search;
	/**
	 * Scratch fields written by the parsing threads and by the history dialog; each model's names
	 * pass through them before they are added to the lists.
	 */
	private String modelEnName;
	private String modelChName;
	/**
	 * App files directory, used when the history dialog deletes the "history" file.
	 */
	private String appPathstr;
	private CommonTool getComm;
	private ParmUtil getParam=new ParmUtil();
	/**
	 * Set false in onDestroy so that MyHandler ignores results that arrive after the screen is
	 * gone.
	 */
	private boolean isInpage=true;
	/**
	 * Click guard for the list; 0 means no item has been handled yet.
	 */
	private int clickMark=0;
	/**
	 * Keyword variants built by getAllKeyGroup; the search threads read them to match model names.
	 */
	private String[] getKeyGroupStr;
	private String brandName;
	private String brandEnName;
	/**
	 * getNum counts finished hot-brand searches and allGetNum holds how many were started.
	 * Whichever call sees getNum equal to allGetNum-1 posts the result. With 3 brands, the first
	 * two calls raise getNum to 1 and then 2, and the third sees 2 == 2 and posts. Both are
	 * static, so searchKeyword resets them before starting threads.
	 */
	private static int getNum=0;
	private static int allGetNum=0;
	/**
	 * Searches one hot brand of the current product type. Its brandIndex selects the brand in the
	 * ConstantData arrays.
	 */
	public class searchModelDataThread implements Runnable  {
		/**
		 * Index into both the ImageName and the ShowName array of the current product type; the
		 * two arrays are read at the same index.
		 */
		private int brandIndex=0;
		/*
		构造方法默认赋值
		*/
		public  searchModelDataThread(int brandIndex)
		{
			this.brandIndex=brandIndex;
		}
		@Override
		public void run() {
			// Each case passes the brand's ImageName entry, which is the JSON key and the tag on
			// Chinese-list rows, and its ShowName entry, which is the tag on English-list rows. A
			// product type with no case here does no search, and searchKeyWordInHotBrand starts no
			// thread for it either.
			switch (getParam.getTypeProduct()){
				case ParmUtil.TYPE_PHONE: {
					String brandChName=ConstantData.phoneHotImageName[brandIndex];
					String brandEnName=ConstantData.phoneHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_WATCH: {
					String brandChName=ConstantData.watchHotImageName[brandIndex];
					String brandEnName=ConstantData.watchHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_IPAD: {
					String brandChName=ConstantData.ipadHotImageName[brandIndex];
					String brandEnName=ConstantData.ipadHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_CAMERA: {
					String brandChName=ConstantData.cameraHotImageName[brandIndex];
					String brandEnName=ConstantData.cameraHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_CAR: {
					String brandChName=ConstantData.carHotImageName[brandIndex];
					String brandEnName=ConstantData.carHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_OTHER: {
					String brandChName=ConstantData.otherHotImageName[brandIndex];
					String brandEnName=ConstantData.otherHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_POS: {
					String brandChName=ConstantData.posHotImageName[brandIndex];
					String brandEnName=ConstantData.posHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_E_CIGARETTE: {
					String brandChName=ConstantData.ecigaretteHotImageName[brandIndex];
					String brandEnName=ConstantData.ecigaretteHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_PSP: {
					String brandChName=ConstantData.pspHotImageName[brandIndex];
					String brandEnName=ConstantData.pspHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_COMPUTER: {
					String brandChName=ConstantData.computerHotImageName[brandIndex];
					String brandEnName=ConstantData.computerHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_SOUND: {
					String brandChName=ConstantData.soundHotImageName[brandIndex];
					String brandEnName=ConstantData.soundHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
				case ParmUtil.TYPE_EARPHONE: {
					String brandChName=ConstantData.earphoneHotImageName[brandIndex];
					String brandEnName=ConstantData.earphoneHotShowName[brandIndex];
					searchModelData(brandChName, brandEnName,getKeyGroupStr);
					break;
				}
			}
		}
	}
	/*
	Annotation 定义 声明一个用于设置权限请求和拒绝结果的Handler注解
	 */

	@Target({ElementType.METHOD})
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Permission {
		String[] permissions();
		// Rationales and rejects default to empty arrays, so only permissions must be given where
		// the annotation is used.
		int[] rationales() default {};
		int[] rejects() default {};
	}
	/**
	 * True after a keyword search; MyHandler shows the "search empty" toast only when this is set
	 * and nothing matched.
	 */
	private boolean isSearch=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
		// keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_model_list);
		// initParm may start SplashActivity and finish, but onCreate still runs the remaining
		// steps; initData then skips loading, because brandDataInfo is null.
		initParm();
		initHandler();
		initView();
		initState();
		registerBoradcastReceiver();
		initData();
	}
	/*
		初始化参数方法
	*/
	private void initParm()
	{
		// 获得当前应用在手机中的路径
		appPathstr = this.getFilesDir().toString();
		// 注册crashHandler
		CrashHandler.getInstance().init(getApplicationContext(),ModelListViewActivity.this);
		//设置SYSTEM_UI_FLAG_LAYOUT_STABLE和SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		//让应用主题内容占用系统状态栏的空间
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		//设置状态栏透明
		StatusBarUtil.setTranslucentStatus(this);
		getComm=new CommonTool(ModelListViewActivity.this);
		getParam=new ParmUtil();
		// Without loaded brand data there is nothing to list, so the user is sent back to the
		// splash screen.
		if(ParmUtil.brandDataInfo==null)
		{
			Intent intent =new Intent(ModelListViewActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/*
	初始化Handler方法
	 */
	private void initHandler()
	{
		mHandler = new MyHandler(ModelListViewActivity.this);
	}
	/*
	初始化UI方法
	 */
	private void initView()
	{
		mListView=findViewById(R.id.listView1);
		ed_search=findViewById(R.id.search_text);
		tv_show_type=findViewById(R.id.tv_show_type);
		bt_search=findViewById(R.id.bt_search);
		layout_back=findViewById(R.id.LinearLayout_back);
		bt_search.setOnClickListener(this);
		layout_back.setOnClickListener(this);
	}
	private void initState()
	{
		ParmUtil.isClickHistory=false;
		// Every visit to this screen starts with model type 1.
		getParam.setTypeModel(1);
		// The title shows the chosen brand only when browsing a single brand; a cross-brand search
		// keeps the layout's own text.
		if(!ParmUtil.isSearchForBrand)
		{
			tv_show_type.setText(ParmUtil.brandShowName);
		}
		// Restores the last search text and puts the cursor at its end, so the user can keep
		// typing.
		if(ParmUtil.searchModelStr!=null)
		{
			//设置EditText初始内容
			ed_search.setText(ParmUtil.searchModelStr);
			//设置光标位置
			ed_search.requestFocus();
			ed_search.setSelection(ed_search.getText().length());
		}
	}
	/*
	初始化数据方法
	 */
	private void initData()
	{
		//获取型号数据
		boolean isBack = false;
		// getExtras() returns null when the activity was started without extras; the exception is
		// caught and isBack stays false.
		try {
			//获取传递的数据，布尔类型
			isBack = this.getIntent().getExtras().getBoolean("IS_BACK_MAIN_POSITION");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the caller sets IS_BACK_MAIN_POSITION, the list is rebuilt from the origin lists
		// already filled by an earlier load, without parsing again. If those lists are empty, the
		// list stays blank.
		if(isBack)
		{
			 if(getParam.getModelDataOriginList()!=null&&getParam.getModelEnDataOriginList()!=null)
			 {
				 if(getParam.getModelDataOriginList().size()>0&&getParam.getModelEnDataOriginList().size()>0)
				 {
					 showList();
				 }
			 }
		} else {
			// In cross-brand mode nothing is loaded on entry; only results kept from an earlier
			// search are shown, and otherwise the list waits for a keyword.
			if (ParmUtil.isSearchForBrand) {
				if (getParam.getModelDataOriginList() != null && getParam.getModelEnDataOriginList() != null) {
					if (getParam.getModelDataOriginList().size() > 0 && getParam.getModelEnDataOriginList().size() > 0) {
						showList();
					}
				}
			} else if (ParmUtil.brandDataInfo != null) {
				// Single-brand mode: loads every non-skin model of the brand. getKeyGroupStr is
				// still null here, and isSearch is false, so no filter applies.
				proDialog.init(ModelListViewActivity.this, getString(R.string.tip_resource_loading), false);
				proDialog.start();
				isSearch = false;
				getModelData(ParmUtil.brandDataInfo, isSearch, getKeyGroupStr);
			}
		}
	}
	/**
	 * Parses brandDataInfo on a new thread. The JSON maps a brand name to an array of model
	 * arrays, each laid out as Chinese name, English name, time, X size, Y size, sort, grade and
	 * actual size. Entry k of each origin list then describes the same model, and
	 * SHOW_DATA_TO_VIEW is posted at the end.
	 */
	private void getModelData(final BrandDataInfo brandDataInfo,final boolean isSearch,final String[] getKeyGroupStr)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// All eight lists are cleared together because the screen relies on matching
				// indexes across them.
				getParam.getModelDataOriginList().clear();
				getParam.getModelEnDataOriginList().clear();
				getParam.getModelXSizeOriginList().clear();
				getParam.getModelYSizeOriginList().clear();
				getParam.getModelTimeOriginList().clear();
				getParam.getModelActualSizeOriginList().clear();
				getParam.getModelSortOriginList().clear();
				getParam.getModelGradeOriginList().clear();
				String allModelData=brandDataInfo.getData();
				JSONObject json = JSONObject.parseObject(allModelData);
				// The brand key comes from ParmUtil.brandName, not from the brandDataInfo
				// argument.
				Object[] strs = json.getJSONArray(ParmUtil.brandName).toArray();
				for (Object s : strs) {
					JSONArray arrModel = (JSONArray) s;
					boolean isMatchStr = false;
					boolean isSkinData = false;
					// The position k chooses the field. The lists stay parallel only if every
					// model array carries all eight positions.
					for (int k = 0; k < arrModel.size(); k++) {
						switch (k) {
							case 0:
								modelChName = arrModel.getString(k);
								// The English name is read one position early, so the keyword test
								// at position 0 can check both names before anything is added.
								modelEnName = arrModel.getString(k + 1);
								// Skin entries are left out of all eight lists; the test is
								// case-sensitive, so "-Skin-" would not be caught.
								if (modelChName.indexOf("-SKIN-") != -1 || modelChName.indexOf("-skin-") != -1) {
									isSkinData = true;
								}
								if (!isSkinData) {
									if (isSearch) {
										// A model matches when any non-null variant is a
										// case-insensitive substring of either name; for example,
										// the variant "AB 12" matches "ab 12 pro". The first hit
										// ends the loop.
										if (getKeyGroupStr != null && getKeyGroupStr.length > 0) {
											for (int i = 0; i < getKeyGroupStr.length; i++) {
												if (getKeyGroupStr[i] != null) {
													if (modelChName.toUpperCase().indexOf(getKeyGroupStr[i].toUpperCase()) != -1 || modelEnName.toUpperCase().indexOf(getKeyGroupStr[i].toUpperCase()) != -1) {
														isMatchStr = true;
														break;
													}
												}
											}
										}
										if (isMatchStr) {
											// Removes every ".plt" from the name before storing
											// it.
											modelChName = modelChName.replace(".plt", "");
											getParam.getModelDataOriginList().add(modelChName);
										}
									} else {
										modelChName = modelChName.replace(".plt", "");
										getParam.getModelDataOriginList().add(modelChName);
									}
								}
								break;
							// isMatchStr and isSkinData were decided at position 0, so each later
							// field is added exactly when the name was.
							case 1:
								modelEnName = arrModel.getString(k);
								if (!isSkinData) {
									if (isSearch) {
										if (isMatchStr) {
											modelEnName = modelEnName.replace(".plt", "");
											getParam.getModelEnDataOriginList().add(modelEnName);
										}
									} else {
										modelEnName = modelEnName.replace(".plt", "");
										getParam.getModelEnDataOriginList().add(modelEnName);
									}
								}
								break;
							case 2:
								if (!isSkinData) {
									if (isSearch) {
										if (isMatchStr) {
											getParam.getModelTimeOriginList().add(arrModel.getString(k));
										}
									} else {
										getParam.getModelTimeOriginList().add(arrModel.getString(k));
									}
								}
								break;
							case 3:
								if (!isSkinData) {
									if (isSearch) {
										if (isMatchStr) {
											getParam.getModelXSizeOriginList().add(arrModel.getString(k));
										}
									} else {
										getParam.getModelXSizeOriginList().add(arrModel.getString(k));
									}
								}
								break;
							case 4:
								if (!isSkinData) {
									if (isSearch) {
										if (isMatchStr) {
											getParam.getModelYSizeOriginList().add(arrModel.getString(k));
										}
									} else {
										getParam.getModelYSizeOriginList().add(arrModel.getString(k));
									}
								}
								break;
							case 5:
								if (!isSkinData) {
									if (isSearch) {
										if (isMatchStr) {
											// Sort is stored as an Integer, unlike the other
											// fields, which are strings.
											getParam.getModelSortOriginList().add(arrModel.getInteger(k));
										}
									} else {
										getParam.getModelSortOriginList().add(arrModel.getInteger(k));
									}
								}
								break;
							case 6:
								if (!isSkinData) {
									if (isSearch) {
										if (isMatchStr) {
											getParam.getModelGradeOriginList().add(arrModel.getString(k));
										}
									} else {
										getParam.getModelGradeOriginList().add(arrModel.getString(k));
									}
								}
								break;
							case 7:
								if (!isSkinData) {
									if (isSearch) {
										if (isMatchStr) {
											getParam.getModelActualSizeOriginList().add(arrModel.getString(k));
										}
									} else {
										getParam.getModelActualSizeOriginList().add(arrModel.getString(k));
									}
								}
								break;
						}
					}
				}
				//获取完型号数据，更新Ui
				Message msg=new Message();
				msg.what=ParmUtil.SHOW_DATA_TO_VIEW;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_search: {
				searchKeyword();
				break;
			}
			// Opens the brand screen with the back flag but, unlike the back key, does not finish
			// this one.
			case R.id.LinearLayout_back: {
				Bundle mBundle = new Bundle();
				Intent intent = new Intent(ModelListViewActivity.this, BrandImageActivity.class);
				mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
				intent.putExtras(mBundle);
				startActivity(intent);
				break;
			}
		}
	}

	private void searchKeyword()
	{
		// A keyword that is empty after trimming only shows a toast; no search runs.
		String keyword=ed_search.getText().toString().trim();
		if(keyword!=null&&keyword.length()>0)
		{
			isSearch=true;
			// The return value replaces the getKeyGroupStr field that getAllKeyGroup also resizes
			// internally.
			getKeyGroupStr= getAllKeyGroup(keyword);
			proDialog.init(ModelListViewActivity.this, (getString(R.string.show_state34) + "..."), false);
			proDialog.start();
			// Cross-brand search clears the lists and resets the counters on the main thread
			// before any thread starts, because every brand thread appends to the same lists.
			if(ParmUtil.isSearchForBrand)
			{
				getParam.getModelDataOriginList().clear();
				getParam.getModelEnDataOriginList().clear();
				getParam.getModelXSizeOriginList().clear();
				getParam.getModelYSizeOriginList().clear();
				getParam.getModelTimeOriginList().clear();
				getParam.getModelActualSizeOriginList().clear();
				getParam.getModelSortOriginList().clear();
				getParam.getModelGradeOriginList().clear();
				getNum=0;
				allGetNum=0;
				searchKeyWordInHotBrand();
			} else {
				// Otherwise the keyword filters the current brand through the same parser used for
				// the initial load.
				getModelData(ParmUtil.brandDataInfo, isSearch, getKeyGroupStr);
			}
		} else {
			getComm.showText(getString(R.string.tip_input_empty));
		}
	}
	/**
	 * Starts one thread per hot brand of the product type, each named after its index. allGetNum
	 * is set before the first start, so the completion check in searchModelData sees the final
	 * count.
	 */
	private void searchKeyWordInHotBrand()
	{
		switch (getParam.getTypeProduct()) {
			case ParmUtil.TYPE_PHONE: {
				allGetNum=ConstantData.phoneHotImageName.length;
				for (int i = 0; i < ConstantData.phoneHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_WATCH: {
				allGetNum=ConstantData.watchHotImageName.length;
				for (int i = 0; i < ConstantData.watchHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_IPAD: {
				allGetNum=ConstantData.ipadHotImageName.length;
				for (int i = 0; i < ConstantData.ipadHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_CAMERA: {
				allGetNum=ConstantData.cameraHotImageName.length;
				for (int i = 0; i < ConstantData.cameraHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_CAR: {
				allGetNum=ConstantData.carHotImageName.length;
				for (int i = 0; i < ConstantData.carHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_OTHER: {
				allGetNum=ConstantData.otherHotImageName.length;
				for (int i = 0; i < ConstantData.otherHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_POS: {
				allGetNum=ConstantData.posHotImageName.length;
				for (int i = 0; i < ConstantData.posHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_E_CIGARETTE: {
				allGetNum=ConstantData.ecigaretteHotImageName.length;
				for (int i = 0; i < ConstantData.ecigaretteHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_PSP: {
				allGetNum=ConstantData.pspHotImageName.length;
				for (int i = 0; i < ConstantData.pspHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_COMPUTER: {
				allGetNum=ConstantData.computerHotImageName.length;
				for (int i = 0; i < ConstantData.computerHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_SOUND: {
				allGetNum=ConstantData.soundHotImageName.length;
				for (int i = 0; i < ConstantData.soundHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
			case ParmUtil.TYPE_EARPHONE: {
				allGetNum=ConstantData.earphoneHotImageName.length;
				for (int i = 0; i < ConstantData.earphoneHotImageName.length; i++) {
					new Thread(new searchModelDataThread(i), String.valueOf(i)).start();
				}
				break;
			}
		}
	}
	/**
	 * 非递归调用,该方法使用线程时需要同步执行，不然容易出现异常
	 */
	private synchronized void searchModelData(String brandName,String brandEnName,String[] getKeyGroupStr)
	{
		// Logs each brand searched at error level.
		Log.e("brandName==",brandName);
		// no category data loaded, or none for this brand: nothing to match
		String allModelData=ParmUtil.brandDataInfo!=null?ParmUtil.brandDataInfo.getData():null;
		JSONObject json = JSONObject.parseObject(allModelData);
		JSONArray arrBrand =json!=null?json.getJSONArray(brandName):null;
		Object[] strs = arrBrand!=null?arrBrand.toArray():new Object[0];
		for (Object s : strs) {
			JSONArray arrModel = (JSONArray) s;
			boolean isMatchStr=false;
			boolean isSkinData=false;
			for (int k = 0; k < arrModel.size(); k++) {
				if(k==0) {
					modelChName=arrModel.getString(k);
					modelEnName=arrModel.getString(k+1);
					if(modelChName.indexOf("-SKIN-")!=-1||modelChName.indexOf("-skin-")!=-1)
					{
						isSkinData=true;
					}
					if(!isSkinData) {
						// Unlike getModelData this loop does not stop at the first hit, but the
						// result is the same flag.
						if (getKeyGroupStr != null && getKeyGroupStr.length > 0) {
							for (int i = 0; i < getKeyGroupStr.length; i++) {
								if (getKeyGroupStr[i] != null) {
									if (modelChName.toUpperCase().indexOf(getKeyGroupStr[i].toUpperCase()) != -1 || modelEnName.toUpperCase().indexOf(getKeyGroupStr[i].toUpperCase()) != -1) {
										isMatchStr=true;
									}
								}
							}
						}
						if(isMatchStr) {
							modelChName=modelChName.replace(".plt","");
							// The Chinese-list row is tagged with the ImageName, and the English
							// row below it with the ShowName, so SeparateModel and the click
							// handler can tell brands apart.
							getParam.getModelDataOriginList().add(modelChName+"<"+brandName+">");
						}
					}
				} else if(k==1){
					if(!isSkinData) {
						modelEnName = arrModel.getString(k);
						if (isMatchStr) {
							modelEnName=modelEnName.replace(".plt","");
							getParam.getModelEnDataOriginList().add(modelEnName + "<" + brandEnName+ ">");
						}
					}
				} else if(k==2){
					if(!isSkinData) {
						if (isMatchStr) {
							getParam.getModelTimeOriginList().add(arrModel.getString(k));
						}
					}
				} else if(k==3){
					if(!isSkinData) {
						if (isMatchStr) {
							getParam.getModelXSizeOriginList().add(arrModel.getString(k));
						}
					}
				} else if(k==4){
					if(!isSkinData) {
						if (isMatchStr) {
							getParam.getModelYSizeOriginList().add(arrModel.getString(k));
						}
					}
				} else if(k==5){
					if(!isSkinData) {
						if (isMatchStr) {
							getParam.getModelSortOriginList().add(arrModel.getInteger(k));
						}
					}
				} else if(k==6){
					if(!isSkinData) {
						if (isMatchStr) {
							getParam.getModelGradeOriginList().add(arrModel.getString(k));
						}
					}
				}else if(k==7){
					if(!isSkinData) {
						if (isMatchStr) {
							getParam.getModelActualSizeOriginList().add(arrModel.getString(k));
						}
					}
				}
			}
		}
		// Only the last brand to finish posts SHOW_DATA_TO_VIEW; every other brand just counts
		// itself.
		if(getNum==allGetNum-1)
		{
			//获取完型号数据，更新Ui
			Message msg=new Message();
			msg.what=ParmUtil.SHOW_DATA_TO_VIEW;
			mHandler.sendMessage(msg);
		} else {
			getNum++;
		}
	}
	/*
	得到包含字母和数字的组合字符串
	 */
	private String[] getAllKeyGroup(String keyword)
	{
		String[] maxKeyStr=new String[10];
		boolean isLetter=true;
		int num=0;
		StringBuffer sbLetter=new StringBuffer();
		StringBuffer sbDigit=new StringBuffer();
		for(int i=0;i<keyword.length();i++)
		{
			// Reading stops once nine runs have been closed, since maxKeyStr has room for ten.
			if(num==9) {
				break;
			}
			char c=keyword.charAt(i);
			// Only ASCII letters count as letters; digits, spaces and all other characters form
			// the other kind of run.
			if((c>='a'&& c<='z')|| (c>='A'&& c<='Z'))
			{
				if(!isLetter)
				{
					isLetter=true;
					maxKeyStr[num]=sbDigit.toString();
					num++;
					sbDigit=new StringBuffer();
				}
				sbLetter.append(c);
				// The last character closes its run, because no following character of the other
				// kind will do it.
				if(i==keyword.length()-1)
				{
					maxKeyStr[num]=sbLetter.toString();
				}
			} else {
				if(isLetter)
				{
					isLetter=false;
					maxKeyStr[num]=sbLetter.toString();
					num++;
					sbLetter=new StringBuffer();
				}
				sbDigit.append(c);
				if(i==keyword.length()-1)
				{
					maxKeyStr[num]=sbDigit.toString();
				}
			}
		}
		String[] getKeyResultStr;
		// With three or more runs, one extra slot holds the variant with spaces before both run 1
		// and run 2. Slots beyond index 3 stay null, and both search loops skip null entries.
		if(num>1) {
			getKeyResultStr=new String[num+2];
			getKeyGroupStr=new String[num+2];
		} else {
			getKeyResultStr=new String[num+1];
			getKeyGroupStr=new String[num+1];
		}
		String[] getTempStr=new String[num+1];
		// Copies the runs in order until the first empty slot.
		if(maxKeyStr.length>0) {
			for (int k = 0; k < maxKeyStr.length; k++) {
				if (maxKeyStr[k] != null) {
					getTempStr[k] = maxKeyStr[k];
				} else {
					break;
				}
			}
		}
		if(getTempStr.length>0)
		{
			for(int i=0;i<getTempStr.length;i++)
			{
				String getKeyStr="";
				if(i==0)
				{
					// Variant 0 joins all runs with no spaces.
					for(int k=0;k<getTempStr.length;k++)
					{
						getKeyStr+=getTempStr[k];
					}
					getKeyResultStr[i]=getKeyStr;
				} else if(i==1) {
					// Variant 1 inserts a space before run 1 only.
					for(int k=0;k<getTempStr.length;k++)
					{
						if(k==1) {
							getKeyStr+=" "+getTempStr[k];
						} else {
							getKeyStr+=getTempStr[k];
						}
					}
					getKeyResultStr[i]=getKeyStr;
				} else if(i==2) {
					for(int k=0;k<getTempStr.length;k++)
					{
						if(k==2) {
							getKeyStr += " " + getTempStr[k];
						} else {
							getKeyStr +=  getTempStr[k];
						}
					}
					getKeyResultStr[i]=getKeyStr;
					getKeyStr="";
					// Variant 3 inserts spaces before both run 1 and run 2.
					for(int k=0;k<getTempStr.length;k++)
					{
						if(k==2||k==1) {
							getKeyStr += " " + getTempStr[k];
						} else {
							getKeyStr +=  getTempStr[k];
						}
					}
					getKeyResultStr[i+1]=getKeyStr;
				}
			}
		}
		return  getKeyResultStr;
	}
	/**
	 * Callers reach this only when both origin lists are non-empty, which SeparateModel needs
	 * because it reads the first entry. The shown language follows getEnglishState, and the match
	 * list built on click uses the same language.
	 */
	private void showList()
	{
		getParam.getModelDataShowList().clear();
		if(getParam.getEnglishState())
		{
			getParam.setModelDataShowList(SeparateModel(getParam.getModelEnDataOriginList()));
		} else {
			getParam.setModelDataShowList(SeparateModel(getParam.getModelDataOriginList()));
		}
		// When SeparateModel yields nothing, no adapter or click listener is attached.
		if(getParam.getModelDataShowList()!=null&&getParam.getModelDataShowList().size()>0)
		{
			adapter = new ModelListAdapter(getApplicationContext(), getParam.getModelDataShowList());
			mListView.setAdapter(adapter);
			//设置ListView点击事件监听
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				/**
				 *
				 * @param parent 发生点击动作的AdapterView
				 * @param view 在AdapterView中被点击的视图(它是由adapter提供的一个视图)
				 * @param position 视图在adapter中的位置
				 * @param id 被点击元素的行id
				 */
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// clickMark starts at 0 and is set to the clicked position plus one, and the
					// handler body runs only while it is 0. The activity finishes right after a click.
					if(clickMark==0) {
						// Storing position+1 makes clickMark non-zero, so further taps before the
						// screen closes do nothing.
						clickMark=position+1;
						ParmUtil.modelPosition=position;
						ParmUtil.modelTypeName=getParam.getModelDataShowList().get(position);
						String getModel=getParam.getModelDataShowList().get(position);
						// A tagged row from a cross-brand search is reduced to its tag, so
						// "X1<BrandA>" becomes "<BrandA>", and every model of that brand is
						// collected below. An untagged base name such as "X1" collects "X1-A", "X1
						// -B" and also "X10".
						if(getModel.indexOf('<')!=-1&&getModel.indexOf('>')!=-1)
						{
							getModel=getModel.substring(getModel.indexOf('<'),getModel.indexOf('>')+1);
						}
						// The match list is rebuilt on each click from the origin list of the
						// shown language, for the next screen to read.
						getParam.getModelModeMatchList().clear();
						if(getParam.getEnglishState())
						{
							for(int k=0;k<getParam.getModelEnDataOriginList().size();k++)
							{
								String getModelName=getParam.getModelEnDataOriginList().get(k);
								if(getModelName.indexOf(getModel)!=-1)
								{
									getParam.getModelModeMatchList().add(getModelName);
								}
							}
						} else {
							for(int k=0;k<getParam.getModelDataOriginList().size();k++)
							{
								String getModelName=getParam.getModelDataOriginList().get(k);
								if(getModelName.indexOf(getModel)!=-1)
								{
									getParam.getModelModeMatchList().add(getModelName);
								}
							}
						}
						Intent intent = new Intent(ModelListViewActivity.this, ClassifyModelShowActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}
	// 判断字符是否是中文字符
	public boolean isChinese(char c) {
		// Covers the basic CJK unified ideograph block.
		if (c >= 0x4E00 && c <= 0x9FA5) {
			return true;
		}
		return false;
	}
	// 判断字符串是否包含中文
	public boolean isChinese(String str) {
		if (str == null) {
			return false;
		}
		for (char c : str.toCharArray()) {
			if (isChinese(c)) {
				return true;// 有一个中文字符就返回
			}
		}
		return false;
	}
	/*
	提供 选择切换记录的对话框
	 */
	private void showSearchDialog()
	{
		// Flags are set before the dialog opens; both dialog buttons set isClickHistory and
		// isBackBrand back to false.
		ParmUtil.isBackBrand=true;
		ParmUtil.isClickHistory=true;
		ParmUtil.isSearchForBrand=false;
		if(getParam.getCutHistoryRecode()!=null&&getParam.getCutHistoryRecode().size()>0) {
			// Items are the strings returned by removeListLast for the cut history, each in the
			// form "model<brand>".
			String[] protocolItems = getParam.removeListLast(getParam.getCutHistoryRecode()).toArray(new String[getParam.removeListLast(getParam.getCutHistoryRecode()).size()]);
			AlertDialog dialog = new AlertDialog.Builder ( ModelListViewActivity.this).setTitle (getString(R.string.cut_record)).setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					getParam.deleteFile(appPathstr, "history");
					getParam.getCutHistoryRecode().clear();
					ParmUtil.isClickHistory=false;
					ParmUtil.isBackBrand=false;
				}
			}).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					ParmUtil.isClickHistory=false;
					ParmUtil.isBackBrand=false;
				}
			}).setItems(protocolItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					//保存品牌名称，显示在品牌界面按钮上
					boolean isGetData=false;
					ParmUtil.isBackBrand=true;
					// The brand is taken between the first '<' and '>', and the model from before
					// '<'. For example, "X1<BrandA>" gives the brand "BrandA" and the model "X1".
					String getName =protocolItems[i].substring(protocolItems[i].indexOf("<")+1,protocolItems[i].indexOf(">"));
					// A brand name with a space keeps only its first word when it contains Chinese
					// characters; a Latin name such as "Brand Two" is kept whole.
					if (getName.indexOf(" ") != -1) {
						String showName = getName.substring(0, getName.indexOf(" "));
						if (isChinese(getName)) {
							ParmUtil.brandName=showName;
						} else {
							ParmUtil.brandName=getName;
						}
					} else {
						ParmUtil.brandName=getName;
					}
					ParmUtil.modelShowName=protocolItems[i].substring(0,protocolItems[i].indexOf("<"));
					Cursor cursor=null;
					// Each category is tried in turn, and the search stops after the first
					// category whose table returns a row.
					if(ParmUtil.catNameList!=null&&ParmUtil.catNameList.size()>0)
					{
						for(int catIndex=0;catIndex<ParmUtil.catNameList.size();catIndex++) {
							MyDatabaseUtil myDatabaseUtil = new MyDatabaseUtil(ModelListViewActivity.this, "AllfilmData.db", null, 1);
							SQLiteDatabase db = ModelListViewActivity.this.openOrCreateDatabase("AllfilmData.db", MODE_PRIVATE, null);
							// The check comes at the top of the next pass, so the database opened
							// for that pass is closed before leaving the loop.
							if(isGetData) {
								db.close();
								break;
							}
							String catName=ParmUtil.catNameList.get(catIndex);
							// The table name is category plus brand, with spaces removed and '-'
							// turned into '_'; for example, "Cat" + "Brand-X 2" gives
							// "CatBrand_X2".
							String tabName = (catName + ParmUtil.brandName).replace(" ", "").replace("-", "_");
							if (myDatabaseUtil.tabIsExist(db, tabName)) {
								try {
									// The model name is bound as a LIKE argument, so it matches
									// anywhere in either name column; if several rows match, the
									// last one sets the ParmUtil fields.
									String searchStr="modelChName like ? or modelEnName like ?";
									String likeArg="%"+ParmUtil.modelShowName+"%";
									cursor = db.query(true, tabName, new String[]{"modelChName", "modelEnName", "sizeX", "sizeY", "modelTime", "sort", "grade", "actualSize"}, searchStr, new String[]{likeArg, likeArg}, null, null, null, null);
									while (cursor.moveToNext()) {
										modelChName = cursor.getString(cursor.getColumnIndex("modelChName"));
										modelEnName = cursor.getString(cursor.getColumnIndex("modelEnName"));
										ParmUtil.catName = catName;
										ParmUtil.modelName = modelChName;
										ParmUtil.modelSizeX = cursor.getString(cursor.getColumnIndex("sizeX"));
										ParmUtil.modelSizeY = cursor.getString(cursor.getColumnIndex("sizeY"));
										ParmUtil.modelTime = cursor.getString(cursor.getColumnIndex("modelTime"));
										String hreadUrl="https://console.cutter-api.example/appapi/v1.image/getModelImageV2?";
										String getData= "cut=" + ParmUtil.catName + "&brand=" + ParmUtil.brandName + "&model=" + ParmUtil.modelName + "&user=" + getParam.getUser() + "&token=" + getParam.getToken();
										// A literal '+' would be read as a space in form encoding,
										// so it is escaped; no other character is encoded.
										if(getData.indexOf("+")!=-1)
										{
											getData=getData.replace("+","%2b");
										}
										ParmUtil.modelUrl = hreadUrl+getData;
										isGetData=true;
										Log.i("modelInfo==", ParmUtil.modelShowName+"--"+ParmUtil.modelName+"\r\n" + ParmUtil.modelSizeX+"--"+ParmUtil.modelSizeY);
									}
									cursor.close();
								} catch(Exception e) {
									if(cursor!=null&&!cursor.isClosed()) {
										cursor.close();
									}
								} finally {
									if(cursor!=null&&!cursor.isClosed()) {
										cursor.close();
									}
								}
							}
							db.close();
							myDatabaseUtil.close();
						}
					}
					if(isGetData)
					{
						// The suffix picks the cutting screen: "-A" or "-D" anywhere gives type 1,
						// then "-B" gives type 2, "-C" gives type 3, and anything else gives type
						// 1. Because of this order, "X1-A-B" opens the type 1 screen.
						if(modelChName.lastIndexOf("-A")!=-1||modelChName.lastIndexOf("-D")!=-1)
						{
							getParam.setTypeModel(1);
							Intent intent = new Intent(ModelListViewActivity.this, OtherFilmCuttingActivity.class);
							startActivity(intent);
							finish();
						} else {
							if (modelChName.lastIndexOf("-B") != -1) {
								getParam.setTypeModel(2);
								Intent intent = new Intent(ModelListViewActivity.this, BackFilmCuttingActivity.class);
								startActivity(intent);
								finish();
							} else if (modelChName.lastIndexOf("-C") != -1) {
								getParam.setTypeModel(3);
								Intent intent = new Intent(ModelListViewActivity.this, TearingFoilCuttingActivity.class);
								startActivity(intent);
								finish();
							} else {
								getParam.setTypeModel(1);
								Intent intent = new Intent(ModelListViewActivity.this, OtherFilmCuttingActivity.class);
								startActivity(intent);
								finish();
							}
						}
					} else {
						getComm.showText(getString(R.string.show_tip1));
					}
				}
			}).show ();
			//设置对话框的大小
			WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
			// The dialog size is fixed in pixels and applied after show().
			params.width=1000;
			params.height=1600;
			dialog.getWindow().setAttributes(params);
		} else {
			getComm.showText(getString(R.string.no_record));
		}
	}
	/*
	分离品牌字符串方法
	 */
	private List<String> SeparateModel(List<String> mList)
	{
		List<String> firstList=new ArrayList<String>();
		List<String> typeList=new ArrayList<String>();
		List<String> resultList = new ArrayList<String>();
		/*
		判断英文标记“-”字符是否是带空格的型号，如果“-”前一个字符是空格，那么就把该“-”区分开
		 */
		getParam.getModelTypeList().clear();
		// The first entry decides the mode for the whole list; tagged lists come only from a
		// cross-brand search.
		if(mList.get(0).indexOf("<")!=-1&&mList.get(0).indexOf(">")!=-1) {
			for (int i = 0; i < mList.size(); i++) {
				String str = mList.get(i);
				// only a "-" in the name counts, not one in the "<brand>" tag
				if (str.indexOf("-") != -1 && str.indexOf('-') < str.indexOf('<')) {
					String charBeforeDash = str.substring(str.indexOf('-') - 1, str.indexOf('-'));
					if (charBeforeDash.equals(" ")) {
						// In tagged mode the suffix ends before '<', and the tag is put back on
						// the base name, so "X1-B<BrandA>" gives "-B" and "X1<BrandA>".
						typeList.add( str.substring(str.indexOf('-') - 1, str.indexOf('<')));
						String brandTag = mList.get(i).substring(mList.get(i).indexOf('<'), mList.get(i).indexOf('>') + 1);
						firstList.add(mList.get(i).substring(0, mList.get(i).indexOf('-') - 1) + brandTag);
					} else {
						typeList.add( str.substring(str.indexOf('-'), str.indexOf('<')));
						String brandTag = mList.get(i).substring(mList.get(i).indexOf('<'), mList.get(i).indexOf('>') + 1);
						firstList.add(mList.get(i).substring(0, mList.get(i).indexOf('-')) + brandTag);
					}
				} else {
					// Names without a dash before the tag are kept whole and add no suffix.
					firstList.add(str);
				}
			}
		} else {
			for(int i=0;i<mList.size();i++)
			{
				String str=mList.get(i);
				if(str.indexOf("-")!=-1)
				{
					String charBeforeDash=str.substring(str.indexOf('-')-1,str.indexOf('-'));
					if(charBeforeDash.equals(" "))
					{
						typeList.add( str.substring(str.indexOf('-')-1,str.length()));
						firstList.add(mList.get(i).substring(0,mList.get(i).indexOf('-')-1));
					}else {
						typeList.add( str.substring(str.indexOf('-'),str.length()));
						firstList.add(mList.get(i).substring(0,mList.get(i).indexOf('-')));
					}
				}else {
					firstList.add(str);
				}
			}
		}
		//取出重复项---firstList
		if(!firstList.isEmpty()) {
			// Removes duplicates while keeping order; ["X1", "X1", "X2"] becomes ["X1", "X2"].
			for (String s : firstList) {
				if (!resultList.contains(s)) {
					resultList.add(s);
				}
			}
		}
		//取出重复项---typeList
		if(!typeList.isEmpty()) {
			for (String s : typeList) {
				if (!getParam.getModelTypeList().contains(s)) {
					getParam.getModelTypeList().add(s);
				}
			}
		}
		return resultList;
	}
	//求字符串长度方法
	public static int length(String s) {
		if (s == null)
			return 0;
		char[] c = s.toCharArray();
		int len = 0;
		for (int i = 0; i < c.length; i++) {
			len++;
			if (!isLetter(c[i])) {
				len += 3;
			}
		}
		return len;
	}

	public static boolean isLetter(char c) {
		// True for any character below 0x80, digits and punctuation included, not only letters.
		return c / 0x80 == 0 ? true : false;
	}
	/*
	锁定当前屏幕为竖屏
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Whatever orientation is requested, portrait is applied.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	public boolean isBaseOnWidth() {
		// The autosize library adapts this screen by its height, treating the design size as 750
		// dp.
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 750;
	}
	protected void hideInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView returns null before the window's decor exists, in which case there is no
		// keyboard to hide.
		View v = getWindow().peekDecorView();
		if (null != v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns to the brand screen with the back flag and closes this one; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle mBundle=new Bundle();
			Intent intent=new Intent(ModelListViewActivity.this,BrandImageActivity.class);
			mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Scrolls back to the last model the user tapped.
		mListView.setSelection(ParmUtil.modelPosition);
	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only the cutter's own link counts, not a headset or any other device
			if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				return;
			}
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(msg);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message msg = new Message();
				msg.what = ParmUtil.BLE_CONNECTED;
				mHandler.sendMessage(msg);
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		// Registered once in onCreate; onDestroy unregisters it.
		registerReceiver(stateChangeReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is cancelled and cleared only if it is still showing.
		if (proDialog != null&&proDialog.isShowing()) {
			proDialog.cancel ();
			proDialog = null;
		}
		isInpage=false;
		// Drops queued messages, and isInpage also blocks any message posted by a thread that
		// finishes later.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateChangeReceiver);
	}

	/**
	 * Created in onCreate on the main thread, so every message is handled there, where views can
	 * be touched.
	 */
	private class MyHandler extends Handler {
		private WeakReference<ModelListViewActivity> mWeakReference ;
		public MyHandler(ModelListViewActivity activity) {
			mWeakReference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skips the message once the activity has been garbage-collected.
			if (mWeakReference.get() == null) {
				return;
			}
			if(isInpage){
				switch (msg.what) {
					case ParmUtil.SHOW_DATA_TO_VIEW: {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.cancel();
						}
						// Shows the list only when both name lists hold results; otherwise it
						// clears the shown list and sets an empty adapter, so stale rows
						// disappear.
						if (getParam.getModelDataOriginList() != null && getParam.getModelEnDataOriginList() != null) {
							if (getParam.getModelDataOriginList().size() > 0 && getParam.getModelEnDataOriginList().size() > 0) {
								showList();
							} else {
								if (isSearch) {
									getComm.showText(getString(R.string.search_empty));
								}
								getParam.getModelDataShowList().clear();
								adapter = new ModelListAdapter(getApplicationContext(), getParam.getModelDataShowList());
								mListView.setAdapter(adapter);
							}
						} else {
							if (isSearch) {
								getComm.showText(getString(R.string.search_empty));
							}
							getParam.getModelDataShowList().clear();
							adapter = new ModelListAdapter(getApplicationContext(), getParam.getModelDataShowList());
							mListView.setAdapter(adapter);
						}
						break;
					}
					case ParmUtil.BLE_CLOSE: {
						// Records the link state for other screens, then tells the user.
						ParmUtil.isConnectBle=false;
						getComm.showText(getString(R.string.tip_ble_close));
						break;
					}
					case ParmUtil.BLE_CONNECTED: {
						ParmUtil.isConnectBle=true;
						getComm.showText(getString(R.string.tip_ble_connected));
						break;
					}
					case ParmUtil.REC_MACHINE_DATA: {
						// The payload is a String in msg.obj; only the exact text "BREAK;" marks
						// the Wi-Fi link as closed.
						String rData = (String) msg.obj;
						if (rData.equals("BREAK;")) {
							ParmUtil.isConnectWifi=false;
							getComm.showText(getString(R.string.tip_wifi_close));
						}
						break;
					}
				}
			}
		}
	}
}
