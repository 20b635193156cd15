/*
 * Shows the home tab's product categories as an icon grid and opens the matching next screen when
 * a cell is tapped. onCreateView finds the grid, creates the handler and then loads categories,
 * either from the static lists in ParmUtil or by asking ServerDataRequestUtil.getCutClass, whose
 * reply comes back to MyHandler. handleGetCutClassBackData decrypts and parses that reply, orders
 * the names with sortByNameToView, stores them in ParmUtil and builds the grid through
 * showCatGriview. A tap goes to clickItemToBrand, which writes the chosen category into ParmUtil,
 * starts the next activity and finishes the current one.
 */
package com.ixderex.vivancut3pro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.util.CommonTool;
import com.ixderex.util.EasyAES;
import com.ixderex.util.GlideApp;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.view.ProDialogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps no category data of its own: the name lists, the tapped position and the chosen category
 * all live in static ParmUtil fields that other screens read.
 */
public class HomeFragment extends Fragment {
    private View mView;
    private ParmUtil getParam = new ParmUtil();
    private MyHandler mHandler;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ServerReturnErrorUtil showError;
    private GridView mGridView;
    private CommonTool getComm;
    /**
     * Zero means no tap has been handled yet; once set it is never cleared here, so a second grid
     * tap is ignored.
     */
    private int clickMark = 0;
    private ProDialogView proDialog = new ProDialogView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment container does not apply layout params from
        // the root of tab_home.
        mView = inflater.inflate(R.layout.tab_home, null);
        showError = new ServerReturnErrorUtil(getActivity());
        getComm = new CommonTool(getActivity());
        // Must run before getCatName, because a cached category list is drawn into mGridView
        // straight away.
        initView();
        initHandler();//初始化handler
        // Runs after initHandler because the server request needs mHandler to deliver its reply.
        getCatName();
        return mView;
    }

    /**
     * Looks up this app's own PackageInfo and returns its package name, or null if the package
     * manager cannot find it.
     */
    private String getPakeName() {
        PackageManager manager = getActivity().getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            Log.d("TAG", "自身包名为："+info);
            return info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 功能描述:加载分类
     *
     *
     */
    private void getCatName() {
        // Reuses the lists only when both the Chinese and English lists are non-empty, so a
        // half-filled cache still triggers a new request.
        if (ParmUtil.catNameList != null && ParmUtil.catNameList.size() > 0 && ParmUtil.catEnNameList != null && ParmUtil.catEnNameList.size() > 0) {
            if (getParam.getEnglishState()) {
                showCatGriview(ParmUtil.catEnNameList);//创建分类显示
            } else {
                showCatGriview(ParmUtil.catNameList);//创建分类显示
            }
        } else {
            // The fourth argument is "1" or "2" depending on getUseVersionState; the reply arrives
            // later as a GET_CUT_CLASS message.
            if (getParam.getUseVersionState()) {
                getNewOrder.getCutClass(mHandler, getParam.getUser(), getParam.getToken(), "1");
            } else {
                getNewOrder.getCutClass(mHandler, getParam.getUser(), getParam.getToken(), "2");
            }
        }
    }
    /**
     * 功能描述:创建分类显示
     *
     * @param catNameList 分类名称列表
     */
    private void showCatGriview(ArrayList<String> catNameList) {
        // Builds one map per name, with "ItemText" holding the caption and "ItemImage" the raw
        // category name for the view binder to turn into an icon.
        final ArrayList<HashMap<String,String>> list = new ArrayList<>();
        list.clear();
        for (int i = 0; i < catNameList.size(); i++) {
            final HashMap<String, String> map = new HashMap<>();
            // Each known category is matched in either its Chinese or English form, so the caption
            // comes from a string resource whatever language the list is in.
            if (catNameList.get(i).equals("手机") || catNameList.get(i).equals("Mobile")) {
                map.put("ItemText", getString(R.string.phone));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("平板") || catNameList.get(i).equals("Tablet")) {
                map.put("ItemText", getString(R.string.ipad));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("手表") || catNameList.get(i).equals("Watch")) {
                map.put("ItemText", getString(R.string.watch));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("定制") || catNameList.get(i).equals("Custom")) {
                map.put("ItemText", getString(R.string.custom));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("电子烟") || catNameList.get(i).equals("E-cigarette")) {
                map.put("ItemText", getString(R.string.e_cigarette));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("电脑") || catNameList.get(i).equals("Computer")) {
                // 电脑分类不设置文字和图片
            } else if (catNameList.get(i).equals("游戏机") || catNameList.get(i).equals("Game console")) {
                map.put("ItemText", getString(R.string.psp));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("POS机") || catNameList.get(i).equals("POS machine")) {
                map.put("ItemText", getString(R.string.pos));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("音响") || catNameList.get(i).equals("Audio")) {
                map.put("ItemText", getString(R.string.sound));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("耳机") || catNameList.get(i).equals("Headphone")) {
                map.put("ItemText", getString(R.string.earphone));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("汽车") || catNameList.get(i).equals("Car")) {
                map.put("ItemText", getString(R.string.car));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("相机") || catNameList.get(i).equals("Camera")) {
                map.put("ItemText", getString(R.string.camera));
                map.put("ItemImage", catNameList.get(i));
            } else if (catNameList.get(i).equals("其它") || catNameList.get(i).equals("Other")) {
                map.put("ItemText", getString(R.string.other));
                map.put("ItemImage", catNameList.get(i));
            } else {
                // A name outside the known set is shown as it is, and the binder gives it the
                // unknown icon.
                map.put("ItemText", catNameList.get(i));
                map.put("ItemImage", catNameList.get(i));
            }
            list.add(map);
        }
        /**
         * 创建简单适配器
         */
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,R.layout.cat_child_grid, new String[]{"ItemImage", "ItemText"},new int[]{R.id.ItemImage, R.id.ItemText});
        /**
         * 数据绑定视图
         */
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            // SimpleAdapter calls this for both target views; for the ImageView, data is the raw
            // name stored under "ItemImage".
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                //判断是否为我们要处理的对象
                if(view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    int id = 0;
                    String getName = (String) data;
                    if (getName.equals("手机") || getName.equals("Mobile")) {
                        id = R.mipmap.phone;
                    } else if (getName.equals("平板") || getName.equals("Tablet")) {
                        id = R.mipmap.ipad;
                    } else if (getName.equals("手表") || getName.equals("Watch")) {
                        id = R.mipmap.watch;
                    }else if (getName.equals("定制") || getName.equals("Custom")) {
                        id = R.mipmap.custom;
                    }else if (getName.equals("电子烟") || getName.equals("E-cigarette")) {
                        id = R.mipmap.e_cigarette;
                    }else if (getName.equals("电脑") || getName.equals("Computer")) {
                        id = R.mipmap.computer;
                    }else if (getName.equals("游戏机") || getName.equals("Game console")) {
                        id = R.mipmap.psp;
                    }else if (getName.equals("POS机") || getName.equals("POS machine")) {
                        id = R.mipmap.pos;
                    }else if (getName.equals("音响") || getName.equals("Audio")) {
                        id = R.mipmap.sound;
                    }else if (getName.equals("耳机") || getName.equals("Headphone")) {
                        id = R.mipmap.earphone;
                    }else if (getName.equals("汽车") || getName.equals("Car")) {
                        id = R.mipmap.car;

                    }else if (getName.equals("相机") || getName.equals("Camera")) {
                        id = R.mipmap.camera;
                    }else if (getName.equals("其它") || getName.equals("Other")) {
                        id = R.mipmap.other;
                    }else {
                        // Any name not listed above falls back to this icon rather than leaving
                        // the cell empty.
                        id = R.mipmap.unkonw;
                    }
                    // The local mipmap is loaded through Glide with no_preview as the placeholder
                    // and the fade turned off.
                    GlideApp.with(HomeFragment.this.getActivity()).load(id)
                            .apply(
                                    new RequestOptions()
                                            .placeholder(R.mipmap.no_preview)
                                            .dontAnimate()
                            )
                            .into(iv);
                    // Returning true tells SimpleAdapter the image is already bound, so it does
                    // not try to set it itself.
                    return true;
                }
                // For the TextView the adapter's default binding sets the caption from "ItemText".
                return false;
            }
        });
        /**
         * 设置适配器
         */
        mGridView.setAdapter(adapter);
        /**
         * 设置监听器
         */
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is handled only while clickMark is 0, and clickMark then keeps the tapped
                // position plus one, so a second tap on the first cell is refused too.
                if (clickMark == 0) {
                    clickMark = position + 1;
                    // Looks up by position in the Chinese list even when the English list is
                    // shown, so this depends on both sorted lists holding categories in the same
                    // order; the caption passed along is the text shown in the cell.
                    clickItemToBrand(ParmUtil.catNameList,position, list.get(position).get("ItemText"));
                }
            }
        });
    }
    /**
     * 功能描述:点击分类转入品牌显示
     *
     * @param position 分类位置
     * @param clickName 分类名称
     */
    private void clickItemToBrand(ArrayList<String> catNameList,int position, String clickName) {
        // The Chinese name at this position drives both the product type and the choice of target
        // screen.
        String getCatName = catNameList.get(position);
        // Saved so onResume can scroll the grid back to this cell.
        ParmUtil.catPosition = position;
        if (getCatName.equals("手机") || getCatName.equals("Mobile")) {
            getParam.setTypeProduct(ParmUtil.TYPE_PHONE);
        } else if (getCatName.equals("平板") || getCatName.equals("Tablet")) {
            getParam.setTypeProduct(ParmUtil.TYPE_IPAD);
        } else if (getCatName.equals("手表") || getCatName.equals("Watch")) {
            getParam.setTypeProduct(ParmUtil.TYPE_WATCH);
        } else if (getCatName.equals("定制") || getCatName.equals("Custom")) {
            getParam.setTypeProduct(ParmUtil.TYPE_CUSTOM);
        } else if (getCatName.equals("电子烟") || getCatName.equals("E-cigarette")) {
            getParam.setTypeProduct(ParmUtil.TYPE_E_CIGARETTE);
        } else if (getCatName.equals("电脑") || getCatName.equals("Computer")) {
            getParam.setTypeProduct(ParmUtil.TYPE_COMPUTER);
        } else if (getCatName.equals("游戏机") || getCatName.equals("Game console")) {
            getParam.setTypeProduct(ParmUtil.TYPE_PSP);
        } else if (getCatName.equals("POS机") || getCatName.equals("POS machine")) {
            getParam.setTypeProduct(ParmUtil.TYPE_POS);
        } else if (getCatName.equals("音响") || getCatName.equals("Audio")) {
            getParam.setTypeProduct(ParmUtil.TYPE_SOUND);
        } else if (getCatName.equals("耳机") || getCatName.equals("Headphone")) {
            getParam.setTypeProduct(ParmUtil.TYPE_EARPHONE);
        } else if (getCatName.equals("汽车") || getCatName.equals("Car")) {
            getParam.setTypeProduct(ParmUtil.TYPE_CAR);
        } else if (getCatName.equals("相机") || getCatName.equals("Camera")) {
            getParam.setTypeProduct(ParmUtil.TYPE_CAMERA);
        } else if (getCatName.equals("其它") || getCatName.equals("Other")) {
            getParam.setTypeProduct(ParmUtil.TYPE_OTHER);
        } else {
            // A name matching none of the branches maps to TYPE_UNKNOWN, which still leads to the
            // brand screen.
            getParam.setTypeProduct(ParmUtil.TYPE_UNKNOWN);
        }
        Intent intent;
        // Only Custom opens CustomTypeActivity; every other category, unknown ones included, opens
        // BrandImageActivity.
        if (getCatName.equals("定制") || getCatName.equals("Custom")) {
            intent = new Intent(getActivity(), CustomTypeActivity.class);
        } else {
            Bundle mBundle = new Bundle();
            intent = new Intent(getActivity(), BrandImageActivity.class);
            // The brand screen gets IS_BACK_MAIN_POSITION set to false in its extras.
            mBundle.putBoolean("IS_BACK_MAIN_POSITION", false);
            intent.putExtras(mBundle);
        }
            // Category name and caption are stored in ParmUtil before the next activity starts so
            // that it can read them.
            ParmUtil.catName = catNameList.get(position);
            ParmUtil.catShowName = clickName;
            startActivity(intent);
            // Finishing the host activity takes this fragment off the back stack of screens.
            getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        //跳转到刚才点击的位置
        if (mGridView != null) {
            // Scrolls to the last tapped position; catPosition is static, so it can be carried
            // over from an earlier visit.
            mGridView.setSelection(ParmUtil.catPosition);
        }
    }
    /**
     * 功能描述: 初始化handler
     *
     */
    private void initHandler() {
        // Passes the handler this fragment, which it holds only through a WeakReference.
        mHandler = new MyHandler(HomeFragment.this);
    }
    /**
     * 功能描述:初始化views
     *
     */
    private void initView() {
        /**
         * 初始化网格视图
         */
        mGridView = mView.findViewById(R.id.cat_gridview);
        /**
         * 重置全局
         */
        ParmUtil.brandPosition = 0;
        // Coming back to the category grid clears the brand, model and membrane positions so the
        // following screens start from their first item.
        ParmUtil.modelPosition = 0;
        ParmUtil.memBranePosition = 0;
    }
    /**
     * 功能描述:处理返回的分类数据
     *
     * @param backData 返回的分类数据
     */
    private void handleGetCutClassBackData(String backData) {
        // Hold the pairs from this reply; they are sorted and copied into ParmUtil only if at
        // least one usable pair is found.
        ArrayList<String> originNameList = new ArrayList<>();
        ArrayList<String> originEnNameList = new ArrayList<>();
        //解析返回的json数据
        try {
            // The reply is decrypted with EasyAES.dencryptStringNew before it is parsed as JSON.
            String decStr = EasyAES.dencryptStringNew(backData);
            // json格式解析
            JSONObject jsonObject = JSONObject.parseObject(decStr);
            // 得到返回值编码
            int code = jsonObject.getInteger("code");
            // Code 100 carries the category data and 107 an error code; any other code is ignored
            // without a message.
            switch (code) {
                case 100:
                    originNameList.clear();
                    originEnNameList.clear();
                    // The shared lists are emptied before parsing, so a reply with no usable pairs
                    // leaves them empty and getCatName will ask the server again next time.
                    ParmUtil.catNameList.clear();
                    ParmUtil.catEnNameList.clear();
                    // 返回的json数据嵌套的下一层json数组再解析
                    JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                    //toArray是把jsonArray转换成Object数组，返回的是个Object类型的数组
                    Object[] strs= jsonArray.toArray();
                    for (Object s : strs) {
                        // Each element of "data" must itself be a JSON array of strings; any other
                        // type ends the parse in the catch blocks below.
                        JSONArray arrjson = (JSONArray) s;
                        //逐个取出数组元素
                        String[] arr= new String[arrjson.size()];
                        for (int i = 0; i < arrjson.size(); i++) {
                            arr[i] = arrjson.getString(i);
                        }
                        // A pair counts only with at least two entries and a first entry other
                        // than "电脑"; for example [["手机","Mobile"],["电脑","Computer"],["X"]] yields
                        // only 手机 and Mobile.
                        if (arr.length > 1 && !arr[0].equals("电脑")) {
                            originNameList.add(arr[0]);
                            originEnNameList.add(arr[1]);
                        }
                    }
                    //有分类数据
                    if (originNameList.size() > 0  && originEnNameList.size() > 0) {
                            // Both lists are sorted with the same fixed order so that a position
                            // in one refers to the same category in the other.
                            ParmUtil.catNameList = sortByNameToView(false,originNameList);
                            ParmUtil.catEnNameList = sortByNameToView(true,originEnNameList);
                        if (ParmUtil.catNameList != null && ParmUtil.catNameList.size() > 0 && ParmUtil.catEnNameList != null && ParmUtil.catEnNameList.size() > 0) {
                           if (getParam.getEnglishState()) {
                               showCatGriview(ParmUtil.catEnNameList);//创建分类显示
                           } else {
                               showCatGriview(ParmUtil.catNameList);//创建分类显示
                           }
                        }
                    }
                    break;
                // The server's errorCode is passed to ServerReturnErrorUtil, which decides what to
                // show.
                case 107:
                    int errorCode = jsonObject.getInteger("errorCode");
                    showError.showError(errorCode);
                    break;
            }
        } catch (JSONException e) {
            // Any parse failure, including a missing field or a wrong element type, is printed and
            // otherwise ignored, so the grid simply stays as it was.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 功能描述:展示分类列表排序
     */
    private ArrayList<String> sortByNameToView(boolean isEnglish,ArrayList<String> originNameList) {
        // The twelve fixed names are always present and in this order, even if the server did not
        // return them.
        ArrayList<String> resultNameList = new ArrayList<>();
        resultNameList.clear();
        if (isEnglish) {
            resultNameList.add("Mobile");
            resultNameList.add("Tablet");
            resultNameList.add("Watch");
            resultNameList.add("Custom");
            resultNameList.add("E-cigarette");
            resultNameList.add("Game console");
            resultNameList.add("POS machine");
            resultNameList.add("Audio");
            resultNameList.add("Headphone");
            resultNameList.add("Car");
            resultNameList.add("Camera");
            resultNameList.add("Other");
        } else {
            resultNameList.add("手机");
            resultNameList.add("平板");
            resultNameList.add("手表");
            resultNameList.add("定制");
            resultNameList.add("电子烟");
            resultNameList.add("游戏机");
            resultNameList.add("POS机");
            resultNameList.add("音响");
            resultNameList.add("耳机");
            resultNameList.add("汽车");
            resultNameList.add("相机");
            resultNameList.add("其它");
        }

        // Server names not already in the list are added after the fixed ones in reply order; for
        // example ["手机","X"] gives the twelve fixed names followed by "X", thirteen in all.
        for (int i = 0; i < originNameList.size(); i++) {
            String getName = originNameList.get(i);
            if (getNonExistentCategories(resultNameList, getName)) {
                resultNameList.add(getName);
            }
        }

        return resultNameList;
    }
    /**
     * 功能描述:比较分类存不存在
     *
     * @param matchNameList 待比较列表
     * @param getName 需要查看的分类名字
     */
    private boolean getNonExistentCategories(ArrayList<String> matchNameList, String getName) {
        // A linear scan with equals: it returns false at the first exact match and true when
        // nothing matches, including for an empty list.
        for (int i = 0; i < matchNameList.size(); i++){
            String name = matchNameList.get(i);
            if (name.equals(getName)) {
                return false;
            }
        }
        return true;
    }
    // 内部类MyHandler
    private  class MyHandler extends Handler {
        // 定义变量
        private WeakReference<HomeFragment> mWeakReference;
        /**
         * Holds the last reply payload between messages; a null payload is never passed on to the
         * parser.
         */
        private String backData = null;//为了不判断错误类型所用数据源
        // 构造方法之后再里面传数据
        public MyHandler(HomeFragment homeFragment) {
            mWeakReference = new WeakReference<HomeFragment>(homeFragment);
        }
        @Override
        public void handleMessage(Message msg) {
            // Each message is checked before it is handled: isAdded refers to the enclosing
            // fragment instance, while the weak reference guards against that fragment having been
            // released.
            super.handleMessage(msg);
            // Messages are dropped once the fragment reference has been cleared or the fragment
            // is no longer added, since getString and getActivity then fail.
            if (mWeakReference.get() == null || !isAdded()) {
                return;
            }
            // Unknown message codes fall through the switch without any effect.
            switch(msg.what)
            {
                case ParmUtil.ERROR_CONNECT_SERVER://服务器发送的错误
                    getComm.showText(getString(R.string.error_connt_server));
                    break;
                case ParmUtil.GET_CUT_CLASS://获取分类
                    // For GET_CUT_CLASS, msg.obj is expected to hold the encrypted reply string.
                    backData = (String)msg.obj;//接受传过来的参数
                    if (backData != null) {
                        handleGetCutClassBackData(backData);
                    }
                    break;
                case ParmUtil.ERROR_NETWORK://网络无直接返回连接错误
                    getComm.showText(getString(R.string.error_networt));
                    break;
                case ParmUtil.SOCKET_TIME_OUT://连接超时
                    getComm.showText(getString(R.string.response_timeout));
                    break;
            }
        }
    }
}
