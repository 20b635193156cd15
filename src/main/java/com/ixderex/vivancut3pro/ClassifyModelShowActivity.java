/*
 * Shows the list of cutting templates for one device model, split into four tabs, and passes the
 * chosen template to a cutting screen. GetMarchStr first builds the candidate names for the
 * current tab, and showClassifyModel turns each name into an image query URL. sortModelData then
 * collects a sort key and grade for each name and orders all four lists by key, highest first. A
 * SHOW_DATA_TO_VIEW message then makes the handler bind those lists to the grid. Most lookups go
 * through parallel lists in ParmUtil that share one index, and the chosen model, brand and size
 * are written back to ParmUtil's static fields for the next activity to read.
 */
package com.ixderex.vivancut3pro;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.ixderex.adapter.ClassModelListAdapter;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.OkHttpClient;

/**
 * Implements CustomAdapt so the screen-adaptation library asks this activity for its own sizing
 * base, and implements OnClickListener to serve the four tab buttons and the back bar.
 */
public class ClassifyModelShowActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
	/**
	 * Query string built for the item currently being processed; it is overwritten for every name
	 * in the loop.
	 */
	private String getData;
	private GridView mGridView;
	private ParmUtil getParam = new ParmUtil();
	private CommonTool getComm;
	/**
	 * Fixed request prefix that showClassifyModel sets before it builds each item's URL.
	 */
	private String httpHeadUrl;
	private TextView tv_model;
	private LinearLayout iv_back;
	private Button bt_a;
	private Button bt_b;
	private Button bt_c;
	private Button bt_d;
	/**
	 * Cleared in onDestroy so that a message arriving after that point is ignored by MyHandler
	 * instead of touching views that are gone.
	 */
	private boolean isInpage = true;
	private ClassModelListAdapter adapter;
	/**
	 * Zero until the first grid item is tapped, after which it holds position + 1, so even
	 * position 0 gives a nonzero mark and later taps do nothing.
	 */
	private int clickMark = 0;
	/**
	 * The URL, grade, data and sort lists form one table by index: entry i of each describes the
	 * same grid cell, and swap keeps them aligned.
	 */
	private List<String> classModelUrlOriginList = new ArrayList<>();
	private List<String> classModelGradeOriginList = new ArrayList<>();
	/**
	 * Scratch copy of the English or native model list, chosen by language, that sortModelData
	 * searches for sort keys.
	 */
	private List<String> classModelTempOriginList = new ArrayList<>();
	private List<String> classModelDataOriginList = new ArrayList<>();
	private List<Integer> classModelSortOriginList = new ArrayList<>();
	/**
	 * Name put into the query for the current item; in English mode it may be replaced by the
	 * native name found at the same index.
	 */
	private String modelName;
	/**
	 * Built in initParm, so initParm must run before showClassifyModel, which posts to it.
	 */
	private MyHandler mHandler;

	/**
	 * The order matters: views must exist before the tab colours are set, and the handler is built
	 * in initParm before showClassifyModel posts its first message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_model_classify);
		initParm();
		initView();
		registerBoradcastReceiver();
		// The first load uses whichever tab ParmUtil already holds, which is the same tab that
		// initView highlighted.
		showClassifyModel(getParam.getTypeModel());
	}

	/**
	 * Sets up crash handling, the status bar, the helpers and the handler, then points image
	 * loading at an OkHttp client.
	 */
	private void initParm() {
		CrashHandler.getInstance().init(getApplicationContext(), this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		getComm = new CommonTool(this);
		getParam = new ParmUtil();
		mHandler = new MyHandler(this);
		// The new thread receives this activity's handler; its messages are handled in
		// MyHandler.handleMessage.
		new ReceiverDevicesThread(mHandler);
		// Glide.get returns the shared Glide instance, so after this call every GlideUrl load in
		// the app, including the grid's images, goes through the OkHttp client built below.
		Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class,
				new OkHttpUrlLoader.Factory(getNoCheckOkHttpClient()));
	}

	/**
	 * Builds an OkHttp client with 30-second connect, read and write limits, retry on connection
	 * failure, and TLS from the socket factory and trust manager below.
	 */
	public static OkHttpClient getNoCheckOkHttpClient() {
		SSLSocketFactory sslSocketFactory = getNoCheckSSLSocketFactory();
		X509TrustManager x509TrustManager = getTrustManager();
		// OkHttp needs the trust manager alongside the socket factory, so both come from
		// getTrustManager and match.
		return new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.sslSocketFactory(sslSocketFactory, x509TrustManager)
				.retryOnConnectionFailure(true).build();
	}

	/**
	 * Wraps any setup exception in a RuntimeException, so a failure here surfaces while initParm
	 * is running.
	 */
	public static SSLSocketFactory getNoCheckSSLSocketFactory() {
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance("SSL");
			// Passing null key managers means no client certificate is offered, and the trust
			// manager given here decides which server certificates are accepted.
			sslContext.init(null, new TrustManager[]{getTrustManager()}, new SecureRandom());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sslContext.getSocketFactory();
	}

	/**
	 * Returns the platform's default X509 trust manager, or throws if the factory has none.
	 */
	public static X509TrustManager getTrustManager() {
		try {
			TrustManagerFactory trustManagerFactory =
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null KeyStore makes the factory use the platform's default trust
			// store.
			trustManagerFactory.init((KeyStore) null);
			// The factory may return several managers, and only the first X509 one is returned.
			for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Reached only if no manager in the array is an X509TrustManager.
		throw new IllegalStateException("No X509TrustManager available");
	}

	/**
	 * Looks up the views, wires every button to onClick, and highlights the button that matches
	 * the current tab number 1 to 4; any other number leaves every button at its layout colour.
	 */
	private void initView() {
		mGridView = this.findViewById(R.id.gridview);
		tv_model = this.findViewById(R.id.tv_model);
		iv_back = this.findViewById(R.id.LinearLayout_back);
		// The title is the model type name, which GetMarchStr also uses as the base for matching.
		tv_model.setText(ParmUtil.modelTypeName);
		bt_a = this.findViewById(R.id.bt_a);
		bt_b = this.findViewById(R.id.bt_b);
		bt_c = this.findViewById(R.id.bt_c);
		bt_d = this.findViewById(R.id.bt_d);
		bt_d.setOnClickListener(this);
		bt_a.setOnClickListener(this);
		bt_b.setOnClickListener(this);
		bt_c.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		if (getParam.getTypeModel() == 1) {
			bt_a.setTextColor(Color.parseColor("#FFFFFF"));
			bt_b.setTextColor(Color.parseColor("#524e4d"));
			bt_c.setTextColor(Color.parseColor("#524e4d"));
			bt_d.setTextColor(Color.parseColor("#524e4d"));
		} else if (getParam.getTypeModel() == 2) {
			bt_a.setTextColor(Color.parseColor("#524e4d"));
			bt_b.setTextColor(Color.parseColor("#FFFFFF"));
			bt_c.setTextColor(Color.parseColor("#524e4d"));
			bt_d.setTextColor(Color.parseColor("#524e4d"));
		} else if (getParam.getTypeModel() == 3) {
			bt_a.setTextColor(Color.parseColor("#524e4d"));
			bt_b.setTextColor(Color.parseColor("#524e4d"));
			bt_c.setTextColor(Color.parseColor("#FFFFFF"));
			bt_d.setTextColor(Color.parseColor("#524e4d"));
		} else if (getParam.getTypeModel() == 4) {
			bt_a.setTextColor(Color.parseColor("#524e4d"));
			bt_b.setTextColor(Color.parseColor("#524e4d"));
			bt_c.setTextColor(Color.parseColor("#524e4d"));
			bt_d.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}

	@Override
	public void onClick(View view) {
		// Each tab button highlights itself, greys the other three, stores its tab number and
		// reloads the grid with it.
		switch (view.getId()) {
			case R.id.LinearLayout_back: // 返回
				// Disabled at once so a second tap before finish cannot start another list screen.
				iv_back.setEnabled(false);
				Bundle mBundle = new Bundle();
				Intent intent = new Intent(this, ModelListViewActivity.class);
				mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
				intent.putExtras(mBundle);
				startActivity(intent);
				finish();
				break;
			case R.id.bt_a: // A
				bt_a.setTextColor(Color.parseColor("#FFFFFF"));
				bt_b.setTextColor(Color.parseColor("#524e4d"));
				bt_c.setTextColor(Color.parseColor("#524e4d"));
				bt_d.setTextColor(Color.parseColor("#524e4d"));
				// The tab number is stored in ParmUtil before the reload, so the item click later
				// reads the same tab when it picks the next screen.
				getParam.setTypeModel(1);
				showClassifyModel(getParam.getTypeModel());
				break;
			case R.id.bt_b: // B
				bt_a.setTextColor(Color.parseColor("#524e4d"));
				bt_b.setTextColor(Color.parseColor("#FFFFFF"));
				bt_c.setTextColor(Color.parseColor("#524e4d"));
				bt_d.setTextColor(Color.parseColor("#524e4d"));
				getParam.setTypeModel(2);
				showClassifyModel(getParam.getTypeModel());
				break;
			case R.id.bt_c: // C
				bt_a.setTextColor(Color.parseColor("#524e4d"));
				bt_b.setTextColor(Color.parseColor("#524e4d"));
				bt_c.setTextColor(Color.parseColor("#FFFFFF"));
				bt_d.setTextColor(Color.parseColor("#524e4d"));
				getParam.setTypeModel(3);
				showClassifyModel(getParam.getTypeModel());
				break;
			case R.id.bt_d: // D
				bt_a.setTextColor(Color.parseColor("#524e4d"));
				bt_b.setTextColor(Color.parseColor("#524e4d"));
				bt_c.setTextColor(Color.parseColor("#524e4d"));
				bt_d.setTextColor(Color.parseColor("#FFFFFF"));
				getParam.setTypeModel(4);
				showClassifyModel(getParam.getTypeModel());
				break;
		}
	}

	/**
	 * Builds one image URL per candidate name for the given tab, sorts all lists, and then asks
	 * the handler to redraw the grid.
	 */
	private void showClassifyModel(int selectNum) {
		httpHeadUrl = "https://console.vendor.example/appapi/v1.image/getModelImageV2?";
		// GetMarchStr fills getModelClassifyTypeList for this tab and sets the brand names used
		// below; it returns true on every path.
		if (GetMarchStr(ParmUtil.modelTypeName, selectNum)) {
			// Only the URL list is cleared here; sortModelData clears the other three lists
			// itself.
			classModelUrlOriginList.clear();
			if (getParam.getModelClassifyTypeList() != null && getParam.getModelClassifyTypeList().size() > 0) {
				for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
					String getName = getParam.getModelClassifyTypeList().get(i);
					// In English mode the displayed name must be mapped back to the native name at
					// the same index, because the query is built from modelName.
					if (getParam.getEnglishState()) {
						// without a match the shown name itself is sent, not the previous item's
						modelName = getName;
						// The mapping only works if the English and native lists are parallel, so
						// it is skipped when their sizes differ and the shown name is used
						// instead.
						if (getParam.getModelEnDataOriginList().size() == getParam.getModelDataOriginList().size()) {
							for (int k = 0; k < getParam.getModelEnDataOriginList().size(); k++) {
								String getModelName = getParam.getModelEnDataOriginList().get(k);
								// An entry shaped like "name<brand>" matches only when both the
								// name part and the brand part agree; a plain entry must match the
								// whole string.
								if (getModelName.indexOf('<') != -1 && getModelName.indexOf('>') != -1) {
									String getBrandName = getModelName.substring(getModelName.indexOf('<') + 1, getModelName.indexOf('>'));
									String getEnModelName = getModelName.substring(0, getModelName.indexOf('<'));
									if (getEnModelName.equals(getName) && getBrandName.equals(ParmUtil.brandEnName)) {
										getModelName = getParam.getModelDataOriginList().get(k);
										modelName = getModelName.substring(0, getModelName.indexOf('<'));
										break;
									}
								} else {
									if (getModelName.equals(getName)) {
										getModelName = getParam.getModelDataOriginList().get(k);
										modelName = getModelName;
										break;
									}
								}
							}
						}
					} else {
						modelName = getName;
					}
					// Brand and category come from ParmUtil statics, and user and token come from
					// getParam, so they must be set before this screen opens.
					getData = "cut=" + ParmUtil.catName + "&brand=" + ParmUtil.brandName + "&model=" +
							modelName + "&user=" + getParam.getUser() + "&token=" + getParam.getToken();
					// A plus sign in a query string is read as a space, so it is sent as its
					// escape %2b; no other character is escaped here.
					if (getData.indexOf("+") != -1) {
						getData = getData.replace("+", "%2b");
					}
					classModelUrlOriginList.add(httpHeadUrl + getData);
				}
			}
			// The sort must run after the URL list is complete, because swap moves URL entries
			// together with the other lists.
			sortModelData();
			// The redraw is posted rather than called directly, so it runs later on the handler's
			// thread and passes the isInpage check.
			Message getMessage = mHandler.obtainMessage();
			getMessage.what = ParmUtil.SHOW_DATA_TO_VIEW;
			mHandler.sendMessage(getMessage);
		}
	}

	/**
	 * For each candidate name it finds the first matching entry in the name list for the current
	 * language and copies the sort key and grade at that index, then sorts the four lists
	 * together.
	 */
	private void sortModelData() {
		classModelTempOriginList.clear();
		classModelSortOriginList.clear();
		classModelDataOriginList.clear();
		classModelGradeOriginList.clear();
		// The English list holds English names, so it is searched in English mode to match the
		// English candidate names.
		if (getParam.getEnglishState()) {
			classModelTempOriginList.addAll(getParam.getModelEnDataOriginList());
		} else {
			classModelTempOriginList.addAll(getParam.getModelDataOriginList());
		}
		// The data list starts as the candidate names in GetMarchStr's order; the selection sort
		// below reorders it.
		classModelDataOriginList.addAll(getParam.getModelClassifyTypeList());
		for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
			String classifyName = getParam.getModelClassifyTypeList().get(i);
			for (int k = 0; k < classModelTempOriginList.size(); k++) {
				String originName = classModelTempOriginList.get(k);
				String matchBrandName;
				// Tagged entries are compared on the name before the tag and on the brand inside
				// it, so two models with the same name but different brands stay apart.
				if (originName.indexOf('<') != -1 && originName.indexOf('>') != -1) {
					String getBrandName = originName.substring(originName.indexOf('<') + 1, originName.indexOf('>'));
					String getModelName = originName.substring(0, originName.indexOf('<'));
					if (getParam.getEnglishState()) {
						matchBrandName = ParmUtil.brandEnName;
					} else {
						matchBrandName = ParmUtil.brandName;
					}
					if (getModelName.equals(classifyName) && getBrandName.equals(matchBrandName)) {
						// The sort and grade lists are indexed by k of the chosen name list, so
						// they must be at least as long as it. Only the first matching entry is
						// taken, as the item click does, so a name that occurs twice in the
						// source still adds one entry.
						classModelSortOriginList.add(getParam.getModelSortOriginList().get(k));
						classModelGradeOriginList.add(getParam.getModelGradeOriginList().get(k));
						break;
					}
				} else {
					if (classifyName.equals(originName)) {
						classModelSortOriginList.add(getParam.getModelSortOriginList().get(k));
						classModelGradeOriginList.add(getParam.getModelGradeOriginList().get(k));
						break;
					}
				}
			}
		}
		// This is a selection sort by descending key. Every swap moves all four lists together.
		// For example, keys [2,5,3] become [5,3,2], and maxIndex == i swaps an element with itself.
		int maxIndex;
		// Stops one short of the end because the last remaining element is already the smallest.
		for (int i = 0; i < classModelSortOriginList.size() - 1; i++) {
			maxIndex = i;
			for (int j = i + 1; j < classModelSortOriginList.size(); j++) {
				if (classModelSortOriginList.get(j) > classModelSortOriginList.get(maxIndex)) {
					maxIndex = j;
				}
			}
			swap(i, maxIndex);
		}
	}

	/**
	 * Exchanges positions i and j in all four lists at once, so each list must have an entry at
	 * both indices.
	 */
	private void swap(int i, int j) {
		int tempSort = classModelSortOriginList.get(i);
		classModelSortOriginList.set(i, classModelSortOriginList.get(j));
		classModelSortOriginList.set(j, tempSort);
		String tempData = classModelDataOriginList.get(i);
		classModelDataOriginList.set(i, classModelDataOriginList.get(j));
		classModelDataOriginList.set(j, tempData);
		String tempUrl = classModelUrlOriginList.get(i);
		classModelUrlOriginList.set(i, classModelUrlOriginList.get(j));
		classModelUrlOriginList.set(j, tempUrl);
		String tempGrade = classModelGradeOriginList.get(i);
		classModelGradeOriginList.set(i, classModelGradeOriginList.get(j));
		classModelGradeOriginList.set(j, tempGrade);
	}

	/**
	 * Rebuilds getModelClassifyTypeList for the tab selectNum: it gathers every name that is
	 * clickModel plus a suffix from getModelTypeList, keeps those that suit the tab, and removes
	 * duplicates. When clickModel carries a "<brand>" tag, it also sets the native and English
	 * brand names in ParmUtil.
	 */
	private boolean GetMarchStr(String clickModel, int selectNum) {
		List<String> resultList;
		List<String> uniqueList;
		String marchStr;
		String getOrginBrandName;
		String getOrginBrandTag;
		// The list is shared ParmUtil state, so it is emptied first and the previous tab's names
		// do not carry over.
		getParam.getModelClassifyTypeList().clear();
		// The chosen model and URL are reset, so nothing from an earlier selection stays set until
		// an item is tapped.
		ParmUtil.modelName = null;
		ParmUtil.modelUrl = null;
		// A tagged model such as "X<Br>" needs its brand resolved in both languages before its
		// names can be matched.
		if (clickModel.indexOf('<') != -1 && clickModel.indexOf('>') != -1) {
			ParmUtil.brandEnName = null;
			ParmUtil.brandName = null;
			// The brand is the text between the angle brackets, and the tag is the same text with
			// the brackets included.
			getOrginBrandName = clickModel.substring(clickModel.indexOf('<') + 1, clickModel.indexOf('>'));
			getOrginBrandTag = clickModel.substring(clickModel.indexOf('<'), clickModel.indexOf('>') + 1);
			String getName;
			String getBrandName;
			String getBrandTag;
			// The first entry whose brand matches gives the brand in the current language, and the
			// entry at the same index in the other list gives the brand in the other language.
			if (getParam.getEnglishState()) {
				for (int i = 0; i < getParam.getModelEnDataOriginList().size(); i++) {
					getName = getParam.getModelEnDataOriginList().get(i);
					getBrandName = getName.substring(getName.indexOf('<') + 1, getName.indexOf('>'));
					getBrandTag = getName.substring(getName.indexOf('<'), getName.indexOf('>') + 1);
					if (getOrginBrandName.equals(getBrandName) && getOrginBrandTag.equals(getBrandTag)) {
						ParmUtil.brandEnName = getBrandName;
						getName = getParam.getModelDataOriginList().get(i);
						ParmUtil.brandName = getName.substring(getName.indexOf('<') + 1, getName.indexOf('>'));
						break;
					}
				}
			} else {
				for (int i = 0; i < getParam.getModelDataOriginList().size(); i++) {
					getName = getParam.getModelDataOriginList().get(i);
					getBrandName = getName.substring(getName.indexOf('<') + 1, getName.indexOf('>'));
					getBrandTag = getName.substring(getName.indexOf('<'), getName.indexOf('>') + 1);
					if (getOrginBrandName.equals(getBrandName) && getOrginBrandTag.equals(getBrandTag)) {
						ParmUtil.brandName = getBrandName;
						getName = getParam.getModelEnDataOriginList().get(i);
						ParmUtil.brandEnName = getName.substring(getName.indexOf('<') + 1, getName.indexOf('>'));
						break;
					}
				}
			}
			// The tag is removed, so for example "X<Br>" becomes "X"; this stripped name is what
			// gets added below.
			clickModel = clickModel.substring(0, clickModel.indexOf('<'));
			// For each suffix, "X" plus the suffix plus "<Br>" is compared with every match entry,
			// and the name is added without its tag. The loop has no break, so repeats are
			// possible until the deduplication below.
			for (int k = 0; k < getParam.getModelTypeList().size(); k++) {
				for (int i = 0; i < getParam.getModelModeMatchList().size(); i++) {
					StringBuffer marchSB = new StringBuffer();
					marchSB.append(clickModel);
					marchSB.append(getParam.getModelTypeList().get(k));
					marchSB.append("<" + getOrginBrandName + ">");
					marchStr = marchSB.toString();
					if (getParam.getModelModeMatchList().get(i).equals(marchStr)) {
						getParam.getModelClassifyTypeList().add(clickModel + getParam.getModelTypeList().get(k));
					}
				}
			}
		} else {
			// Untagged models are matched as clickModel plus suffix, and only the first hit for
			// each suffix is added.
			for (int k = 0; k < getParam.getModelTypeList().size(); k++) {
				marchStr = clickModel + getParam.getModelTypeList().get(k);
				for (int i = 0; i < getParam.getModelModeMatchList().size(); i++) {
					if (getParam.getModelModeMatchList().get(i).equals(marchStr)) {
						getParam.getModelClassifyTypeList().add(getParam.getModelModeMatchList().get(i));
						break;
					}
				}
			}
		}
		// If nothing matched, the else branch falls back to the bare model name, so the grid still
		// shows one item.
		if (getParam.getModelClassifyTypeList().size() > 0) {
			resultList = new ArrayList<>();
			uniqueList = new ArrayList<>();
			// A name counts as tab A when "-A" occurs after the first other suffix found, checked
			// in the order -B, -C, -D. For example "X-B-A" has -A at 3 and -B at 1, so it is kept
			// here and dropped from tab B.
			if (selectNum == 1) { // A
				for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
					if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") != -1) {
						if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else {
							resultList.add(getParam.getModelClassifyTypeList().get(i));
						}
					}
				}
				// Tab A also takes names that have none of the four suffixes, so plain names only
				// ever appear on this tab.
				for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
					if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") == -1 &&
							getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") == -1 &&
							getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") == -1 &&
							getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") == -1) {
						resultList.add(getParam.getModelClassifyTypeList().get(i));
					}
				}
			} else if (selectNum == 2) { // B
				// Same rule for B: "-B" must come after the first of -A, -C or -D that is present,
				// or be the only suffix.
				for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
					if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") != -1) {
						if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else {
							resultList.add(getParam.getModelClassifyTypeList().get(i));
						}
					}
				}
			} else if (selectNum == 3) { // C
				for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
					if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") != -1) {
						if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else {
							resultList.add(getParam.getModelClassifyTypeList().get(i));
						}
					}
				}
			} else if (selectNum == 4) { // D
				for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
					if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") != -1) {
						if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") != -1) {
							if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") >
									getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C")) {
								resultList.add(getParam.getModelClassifyTypeList().get(i));
							}
						} else {
							resultList.add(getParam.getModelClassifyTypeList().get(i));
						}
					}
				}
			}
			// The first occurrence of each name is kept in order, so "X-A", "X-A", "X-A-B" becomes
			// "X-A", "X-A-B".
			if (!resultList.isEmpty()) {
				for (String tmpString : resultList) {
					if (!uniqueList.contains(tmpString)) {
						uniqueList.add(tmpString);
					}
				}
			}
			// The old list is emptied and then replaced by the new unique list through the setter.
			getParam.getModelClassifyTypeList().clear();
			getParam.setModelClassifyTypeList(uniqueList);
		} else {
			// clickModel has already had its tag removed in the branded case, so the fallback name
			// matches how the other names are stored.
			getParam.getModelClassifyTypeList().add(clickModel);
		}
		// Every path returns true, including the one where the tab filter left the list empty.
		return true;
	}

	/**
	 * The hardware Back key does the same as the on-screen back bar: it opens the model list with
	 * IS_BACK_MAIN_POSITION set and closes this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle mBundle = new Bundle();
			Intent intent = new Intent(this, ModelListViewActivity.class);
			mBundle.putBoolean("IS_BACK_MAIN_POSITION", true);
			intent.putExtras(mBundle);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Whatever orientation is requested, portrait is passed on instead.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
	}

	/**
	 * Returning false makes the screen-adaptation library scale by screen height rather than
	 * width.
	 */
	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	/**
	 * Design height, in dp, that the library scales the layout against.
	 */
	@Override
	public float getSizeInDp() {
		return 750;
	}

	/**
	 * Binds the four lists to a new adapter each time, so a tab change simply replaces the grid's
	 * contents.
	 */
	private void showDataToView() {
		adapter = new ClassModelListAdapter(getApplicationContext(), classModelDataOriginList,
				classModelUrlOriginList, classModelGradeOriginList);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first tap is handled; the activity finishes right after it, so
				// clickMark is never reset.
				if (clickMark == 0) {
					clickMark = position + 1;
					// The URL and shown name come from the sorted lists at the tapped position, so
					// those lists must still be aligned.
					ParmUtil.modelUrl = classModelUrlOriginList.get(position);
					ParmUtil.modelShowName = classModelDataOriginList.get(position);
					int index;
					// The tapped name is located in the current language's list; the native name
					// and the X, Y, time and actual-size values are then read at that same index,
					// which requires all these lists to be parallel.
					if(getParam.getEnglishState()) {
						for (index = 0; index < getParam.getModelEnDataOriginList().size(); index++) {
							String getName = getParam.getModelEnDataOriginList().get(index);
							if (getName.indexOf('<') != -1 && getName.indexOf('>') != -1) {
								String getBrandName = getName.substring(getName.indexOf('<') + 1, getName.indexOf('>'));
								String getEnModelName = getName.substring(0, getName.indexOf('<'));
								if (ParmUtil.modelShowName.equals(getEnModelName) && getBrandName.equals(ParmUtil.brandEnName)) {
									// The native entry at the English match's index gives the
									// model name, with its brand tag removed.
									getName = getParam.getModelDataOriginList().get(index);
									ParmUtil.modelName = getName.substring(0, getName.indexOf('<'));
									ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(index);
									ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(index);
									ParmUtil.modelTime = getParam.getModelTimeOriginList().get(index);
									ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(index);
									break;
								}
							} else {
								if (ParmUtil.modelShowName.equals(getParam.getModelEnDataOriginList().get(index))) {
									ParmUtil.modelName = getParam.getModelDataOriginList().get(index);
									ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(index);
									ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(index);
									ParmUtil.modelTime = getParam.getModelTimeOriginList().get(index);
									ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(index);
									break;
								}
							}
						}
					}else{
						// Native mode matches tagged entries on both the name and brandName, and
						// plain entries on the whole string.
						for (index = 0; index < getParam.getModelDataOriginList().size(); index++) {
							String getName = getParam.getModelDataOriginList().get(index);
							if (getName.indexOf('<') != -1 && getName.indexOf('>') != -1) {
								String getBrandName = getName.substring(getName.indexOf('<') + 1, getName.indexOf('>'));
								String getModelName = getName.substring(0, getName.indexOf('<'));
								if (ParmUtil.modelShowName.equals(getModelName) && getBrandName.equals(ParmUtil.brandName)) {
									getName = getParam.getModelDataOriginList().get(index);
									ParmUtil.modelName = getName.substring(0, getName.indexOf('<'));
									ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(index);
									ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(index);
									ParmUtil.modelTime = getParam.getModelTimeOriginList().get(index);
									ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(index);
									break;
								}
							} else {
								if (ParmUtil.modelShowName.equals(getParam.getModelDataOriginList().get(index))) {
									ParmUtil.modelName = getParam.getModelDataOriginList().get(index);
									ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(index);
									ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(index);
									ParmUtil.modelTime = getParam.getModelTimeOriginList().get(index);
									ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(index);
									break;
								}
							}
						}
					}
					// Tab 3 opens TearingFoilCuttingActivity. Tab 2 opens BackFilmCuttingActivity
					// only when typeProduct is TYPE_PHONE. Every other case opens
					// OtherFilmCuttingActivity.
					if (getParam.getTypeModel() == 3) {
						Intent intent = new Intent(ClassifyModelShowActivity.this, TearingFoilCuttingActivity.class);
						startActivity(intent);
						finish();
					} else if (getParam.getTypeModel() == 2 && getParam.getTypeProduct() == ParmUtil.TYPE_PHONE) {
						Intent intent = new Intent(ClassifyModelShowActivity.this, BackFilmCuttingActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(ClassifyModelShowActivity.this, OtherFilmCuttingActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		// Both ACL events are listened for, so the handler can report the link dropping and also
		// coming back.
		IntentFilter stateChangeFilter = new IntentFilter();
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, stateChangeFilter);
	}

	/**
	 * 蓝牙广播接收
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// only the cutter's own link counts, not a headset or any other device
			if (ParmUtil.device == null || !ParmUtil.device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				return;
			}

			// Each event becomes a handler message, so its toast and flag update run in
			// handleMessage and respect isInpage.
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message getMessage = new Message();
				getMessage.what = ParmUtil.BLE_CLOSE;
				mHandler.sendMessage(getMessage);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message getMessage = new Message();
				getMessage.what = ParmUtil.BLE_CONNECTED;
				mHandler.sendMessage(getMessage);
			}
		}
	};

	/**
	 * 消息处理
	 */
	private class MyHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep a finished activity in memory.
		 */
		private WeakReference<ClassifyModelShowActivity> mWeakReference;
		public MyHandler(ClassifyModelShowActivity activity) {
			mWeakReference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns at once if the activity has already been collected.
			final ClassifyModelShowActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			String backData;
			// Once onDestroy has cleared isInpage, messages that still arrive change no flags and
			// show no text.
			if (!isInpage) {
				return;
			}
			switch (msg.what) {
				case ParmUtil.BLE_CLOSE:
					ParmUtil.isConnectBle = false;
					getComm.showText(getString(R.string.tip_ble_close));
					break;
				case ParmUtil.BLE_CONNECTED:
					ParmUtil.isConnectBle = true;
					getComm.showText(getString(R.string.tip_ble_connected));
					break;
				// The payload is the machine's reply string: "OK;" reports a completed cut, and
				// "BREAK;" marks Wi-Fi as dropped.
				case ParmUtil.REC_MACHINE_DATA:
					backData = (String) msg.obj;
					if (backData.equals("OK;")) {
						getComm.showText(getString(R.string.cut_complete));
					}
					if (backData.equals("BREAK;")) {
						ParmUtil.isConnectWifi = false;
						getComm.showText(getString(R.string.tip_wifi_close));
					}
					break;
				// Posted by showClassifyModel after sorting, so the grid is built only from
				// finished lists.
				case ParmUtil.SHOW_DATA_TO_VIEW:
					showDataToView();
					break;
			}
		}
	}

	/**
	 * The flag is cleared first, then queued messages are removed and the receiver registered in
	 * onCreate is released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isInpage = false;
		// A null token removes every pending callback and message for this handler, including a
		// SHOW_DATA_TO_VIEW not yet handled.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(stateChangeReceiver);
	}
}
