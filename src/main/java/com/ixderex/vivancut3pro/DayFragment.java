/*
 * Shows a tally of cut records for a chosen date range and film type. Stored records come from
 * ParmUtil as two index-aligned lists: dates, and product names shaped model<brand>.
 * showDataToList keeps the records dated within the range, and showList removes duplicates,
 * filters by the model's suffix, counts each name and splits it into brand and model before
 * posting a message. MyHandler receives that message on the thread that created it, sums the
 * counts into the total label and rebuilds the list adapter. Changing the spinner or a date only
 * records the choice; nothing is recomputed until the reset button is pressed.
 */
package com.ixderex.vivancut3pro;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderex.adapter.DayStatisticsListAdapeter;
import com.ixderex.date.DatePickerDialog;
import com.ixderex.util.CommonTool;
import com.ixderex.util.DateUtil;
import com.ixderex.util.ParmUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayFragment extends Fragment implements OnClickListener{

    private View view;
    private Dialog dateDialog;
    private Button bt_start_time,bt_end_time,bt_reset;
    private ListView list_show_brand;
    private TextView tv_start_time,tv_end_time,tv_all_num;
    /**
     * Range bounds as yyyy-MM-dd text. Both start as DateUtil.getYMD(0) and are later replaced by
     * the picker's zero-padded result.
     */
    private String startTimeStr,endTimeStr;
    private DayStatisticsListAdapeter adapter;
    private CommonTool getComm;
    private Spinner sp_type;
    /**
     * Every in-range product name with duplicates kept; showList counts matches here to get each
     * name's cut count.
     */
    private List<String> listInTimeStatistics=new ArrayList<String>();
    /**
     * Distinct names from listInTimeStatistics, in first-seen order.
     */
    private List<String> listSameStatistics=new ArrayList<String>();
    /**
     * listBrand, listModel and listCutTime are index-aligned: entry i of each describes the same
     * shown name, and all three are handed to the list adapter.
     */
    private List<String> listBrand=new ArrayList<String>();
    private List<String> listModel=new ArrayList<String>();
    private List<String> listCutTime=new ArrayList<String>();
    /**
     * Spinner labels; position 0 to 4 is the selectType handled by the matching case in showList.
     */
    private String[] type_str=new String[5];
    /**
     * Current spinner position, used only when the list is recomputed.
     */
    private int selectTypeId=0;
    private ParmUtil getParam=new ParmUtil();
    private ArrayAdapter<String> adapterType;
    private MyHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initView looks up its children. initView must also run
        // before initData, whose first refresh uses those views and the handler.
        view= inflater.inflate(R.layout.tab_day, container,  false);
        getComm=new CommonTool(getActivity());
        initView();
        initData();
        return view;
    }



    private void initView(){
        bt_start_time=view.findViewById(R.id.bt_start_time);
        bt_end_time=view.findViewById(R.id.bt_end_time);
        bt_reset=view.findViewById(R.id.bt_reset_data);
        list_show_brand=view.findViewById(R.id.list_show_brand);
        tv_start_time=view.findViewById(R.id.tv_start_time);
        tv_end_time=view.findViewById(R.id.tv_end_time);
        tv_all_num=view.findViewById(R.id.tv_all_num);

        bt_start_time.setOnClickListener(this);
        bt_end_time.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        // Created on the thread running onCreateView, so the Handler posts to that thread's
        // looper. It must exist before initData's first refresh reaches mHandler.sendMessage.
        mHandler=new MyHandler(this);
    }

    private void initData(){
        String nowTime=DateUtil.getYMD(0);
        if(nowTime!=null){
            startTimeStr=nowTime;
            endTimeStr=nowTime;
            tv_start_time.setText(nowTime);
            tv_end_time.setText(nowTime);
        }
        tv_all_num.setText(getString(R.string.cut_num) + "(0)");
        type_str[0]=getString(R.string.all);
        type_str[1]=getString(R.string.flexible);
        type_str[2]=getString(R.string.backfilm);
        type_str[3]=getString(R.string.flat);
        type_str[4]=getString(R.string.full_edge);
        sp_type=view.findViewById(R.id.sp_film_type);
        // Centres and sizes the text of both the closed spinner and its dropdown rows, through the
        // android.R.id.text1 view of simple_spinner_item.
        adapterType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, type_str){
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                return setCentered(v);
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                return setCentered(v);
            }

            private View setCentered(View v){
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(14);
                return v;
            }
        };
        sp_type.setAdapter(adapterType);
        sp_type.setOnItemSelectedListener(new TypeSelectedListener());
        sp_type.setVisibility(View.VISIBLE);
        sp_type.setSelection(selectTypeId);

        // Empty lists are bound first so the list view has an adapter before any refresh replaces
        // it.
        listBrand.clear();
        listModel.clear();
        listCutTime.clear();
        adapter=new DayStatisticsListAdapeter(getActivity(), listBrand,listModel, listCutTime);
        list_show_brand.setAdapter(adapter);

        // First tally uses today for both bounds and type 0.
        showDataToList(selectTypeId,startTimeStr,endTimeStr);

    }

    class TypeSelectedListener implements OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Only the position is stored; the shown list changes on the next reset press.
            selectTypeId=position;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Opens the picker preselected from date, with each element minus one, and capped at today's
     * year, month and day. isStart picks which bound the chosen date updates.
     */
    private void showDateDialog(List<Integer> date, final boolean isStart){
        DatePickerDialog.Builder builder= new DatePickerDialog.Builder(getActivity());
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int[] selectedDate) {


                if(isStart){
                    // Month and day are zero-padded to two digits: 3 becomes 03, while 10 and
                    // above are kept as they are. This lets the text parse with the yyyy-MM-dd
                    // pattern in showDataToList.
                    startTimeStr=selectedDate[0]+"-"+(selectedDate[1] > 9 ? selectedDate[1] : "0"+ (selectedDate[1])) + "-" + ( selectedDate[2] > 9 ? selectedDate[2] : "0" + selectedDate[2]);
                    tv_start_time.setText(startTimeStr);
                }else{
                    endTimeStr=selectedDate[0]+"-"+(selectedDate[1] > 9 ? selectedDate[1] : "0"+ (selectedDate[1])) + "-" + ( selectedDate[2] > 9 ? selectedDate[2] : "0" + selectedDate[2]);
                    tv_end_time.setText(endTimeStr);
                }

            }

            @Override
            public void onCancel() {

            }
        }).setSelectYear(date.get(0)-1).setSelectMonth(date.get(1)-1).setSelectDay(date.get(2)-1);


        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog= builder.create();
        dateDialog.show();
    }
    /**
     * Removes duplicates while keeping first-seen order by using List.contains, so the cost grows
     * with the square of the size; for a, b, a it returns a, b.
     */
    private List<String> getSameBrandList(List<String> listData){
        List<String> sameList=new ArrayList<>();
        sameList.clear();
        for(String strname : listData){
            if (!sameList.contains(strname)) {
                sameList.add(strname);
            }
        }
        return sameList;
    }



    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.bt_start_time:
                showDateDialog(DateUtil.getDateForString(DateUtil.getToday()),true);
                break;
            case R.id.bt_end_time:
                showDateDialog(DateUtil.getDateForString(DateUtil.getToday()),false);
                break;
            case R.id.bt_reset_data:
                // The range is recomputed only when DateUtil.isDateOneBigger accepts the start and
                // end text. Otherwise the show_state41 message is shown.
                if(DateUtil.isDateOneBigger(startTimeStr, endTimeStr)){
                    // Reapplies the stored spinner position before recomputing with it.
                    sp_type.setSelection(selectTypeId);
                    adapterType.notifyDataSetChanged();
                    tv_all_num.setText(getString(R.string.cut_num) + "(0)");
                    showDataToList(selectTypeId,startTimeStr,endTimeStr);
                }else{
                    getComm.showText(getString(R.string.show_state41));
                }
                break;
        }
    }


    /**
     * Clears all five working lists, then walks the stored records by index; getCutProduct must
     * have an entry at every index of getCutTime.
     */
    private void showDataToList(int selectType,String start,String end){
        listBrand.clear();
        listModel.clear();
        listCutTime.clear();
        listInTimeStatistics.clear();
        listSameStatistics.clear();
        // With no stored records nothing is posted to MyHandler, so the adapter is not rebuilt.
        if(getParam.getCutTime()!=null&&getParam.getCutTime().size()>0){
            try {
                Date startDate=new SimpleDateFormat("yyyy-MM-dd").parse(start);
                Date endDate=new SimpleDateFormat("yyyy-MM-dd").parse(end);
                for(int i=0;i<getParam.getCutTime().size();i++){
                    // Each record date is parsed with the same pattern; DateUtil.isEffectiveDate
                    // decides whether the ends of the range count.
                    boolean isInRange= DateUtil.isEffectiveDate(new SimpleDateFormat("yyyy-MM-dd").parse(getParam.getCutTime().get(i)),startDate,endDate);
                    if(isInRange){
                        String nameAll=getParam.getCutProduct().get(i);
                        Log.e("intTimeStatistics", nameAll);
                        listInTimeStatistics.add(nameAll);
                    }
                }
                // The reset button sets the total to (0) before calling this.
                if(listInTimeStatistics!=null){
                    listSameStatistics=getSameBrandList(listInTimeStatistics);
                    showList(selectType,listSameStatistics);
                }

            } catch (ParseException e) {
                // A date that fails to parse ends the whole pass here, so no message is sent and
                // the adapter is not rebuilt.
                e.printStackTrace();
            }

        }

    }

    /**
     * Filters the distinct names by type, counts each name's occurrences in listInTimeStatistics,
     * and splits it into brand and model. Names are expected as model<brand>, with at least three
     * characters before the '<'.
     */
    private void showList(int selectType,List<String> listSame){
        List<String> listShow=new ArrayList<String>();
        listShow.clear();
        switch(selectType){
            case 0:
                // Type 0 shows every distinct name; listShow then refers to the same list as
                // listSame.
                listShow=listSame;
                break;
            case 1:
                for(int k=0;k<listSame.size();k++){
                    String getName = listSame.get(k);
                    // The suffix test looks only at the last three characters of the model. X12-B
                    // gives 2-B, which case 1 drops and case 2 keeps, while a model with no
                    // marker, such as X123, passes every case.
                    String modelStr=getName.substring(0,getName.indexOf("<"));
                    String tail=modelStr.substring(modelStr.length()-3,modelStr.length());
                    if(tail.indexOf("-B")==-1&&tail.indexOf("-C")==-1&&tail.indexOf("-D")==-1){
                        Log.e("getName==", "" + getName);
                        Log.e("typeStr==",""+tail);
                        listShow.add(getName);
                    }
                }
                break;
            case 2:
                for(int k=0;k<listSame.size();k++){
                    String getName = listSame.get(k);
                    String modelStr=getName.substring(0,getName.indexOf("<"));
                    String tail=modelStr.substring(modelStr.length()-3,modelStr.length());
                    if(tail.indexOf("-A")==-1&&tail.indexOf("-C")==-1&&tail.indexOf("-D")==-1){
                        Log.e("getName==", "" + getName);
                        Log.e("typeStr==", "" + tail);
                        listShow.add(getName);
                    }
                }
                break;
            case 3:
                for(int k=0;k<listSame.size();k++){
                    String getName = listSame.get(k);
                    String modelStr=getName.substring(0,getName.indexOf("<"));
                    String tail=modelStr.substring(modelStr.length()-3,modelStr.length());
                    if(tail.indexOf("-A")==-1&&tail.indexOf("-B")==-1&&tail.indexOf("-D")==-1){
                        Log.e("getName==", "" + getName);
                        Log.e("typeStr==", "" + tail);
                        listShow.add(getName);
                    }
                }
                break;
            case 4:
                for(int k=0;k<listSame.size();k++){
                    String getName = listSame.get(k);
                    String modelStr=getName.substring(0,getName.indexOf("<"));
                    String tail=modelStr.substring(modelStr.length()-3,modelStr.length());
                    if(tail.indexOf("-A")==-1&&tail.indexOf("-B")==-1&&tail.indexOf("-C")==-1){
                        listShow.add(getName);
                    }
                }
                break;
        }
        // Count per shown name: for in-range names A<P>, A<P>, C<Q>, A<P> gets 2 and C<Q> gets 1.
        // Both sides are trimmed before comparing.
        for(int j=0;j<listShow.size();j++){
            String everyName=listShow.get(j).toString().trim();
            int count=0;
            for(int k=0;k<listInTimeStatistics.size();k++){
                String inRangeName=listInTimeStatistics.get(k).toString().trim();
                if(everyName.equals(inRangeName)){
                    count=count+1;
                }
            }
            listCutTime.add(String.valueOf(count));
        }
        if(listShow!=null&&listShow.size()>0){
            for(int i=0;i<listShow.size();i++){
                String getName = listShow.get(i);
                // Brand is the text between '<' and '>', and model is the text before '<'; for
                // X12-B<P> they are P and X12-B.
                String brand=getName.substring(getName.indexOf("<")+1,getName.indexOf(">"));
                String modelStr=getName.substring(0,getName.indexOf("<"));
                listBrand.add(brand);
                listModel.add(modelStr);
            }
        }
        // The view update is deferred through the handler, which reads the three lists filled
        // above.
        Message msg=new Message();
        msg.what=ParmUtil.SHOW_DATA_TO_VIEW;
        mHandler.sendMessage(msg);

    }

    /**
     * Non-static inner class, so handleMessage reads the fragment's lists and views directly; the
     * weak reference only decides whether the message is handled.
     */
    private class MyHandler extends Handler {
        private WeakReference<DayFragment> mWeakReference;
        private String backData=null;

        public MyHandler(DayFragment fragment) {
            mWeakReference = new WeakReference<DayFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the message once the fragment has been collected.
            if (mWeakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case ParmUtil.SHOW_DATA_TO_VIEW:
                    int allCutNum=0;
                    // Sums the counts stored as strings: counts 2 and 1 give a total of 3 in the
                    // label.
                    if(listCutTime!=null&&listCutTime.size()>0){
                        for(int i=0;i<listCutTime.size();i++){
                            allCutNum=allCutNum+Integer.parseInt(listCutTime.get(i));
                        }
                    }
                    tv_all_num.setText(getString(R.string.cut_num)+"("+String.valueOf(allCutNum)+")");
                    // Both branches bind a new adapter over the same three lists; a zero total
                    // first empties them, so no rows are shown.
                    if(allCutNum==0){
                        listBrand.clear();
                        listModel.clear();
                        listCutTime.clear();
                        adapter=new DayStatisticsListAdapeter(getActivity(), listBrand,listModel, listCutTime);
                        list_show_brand.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter=new DayStatisticsListAdapeter(getActivity(), listBrand,listModel, listCutTime);
                        list_show_brand.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    break;


                default:
                    break;
            }
        }
    }
}
