/*
 * Shows bottom-anchored picker popups built from string-array resources, one for province and city
 * and one for grade and entry year. Each writes the chosen text into the given TextView and
 * reports a result through SelecterCallback. Both pickers reuse the pwOptions field. Create
 * instances with initNewSelecterUtil, because the listeners call callback with no null check.
 */
package brisaro.primary.school.com.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.sskz.library.pickerview.OptionsPopupWindow;
import com.sskz.library.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import brisaro.primary.school.R;

public class  SelecterUtil {

    OptionsPopupWindow pwOptions;
    TimePopupWindow pwTime;

    /**
     * City array resources in province order; the order must match R.array.province item by item,
     * since citys.get(i) is built from entry i and paired with contry.get(i).
     */
    int[] contreyTager = new int[]{
                                    R.array.省份,
                                    R.array.北京,
                                    R.array.天津,
                                    R.array.河北,
                                    R.array.山西,
                                    R.array.内蒙古,
                                    R.array.辽宁,
                                    R.array.吉林,
                                    R.array.黑龙江,
                                    R.array.上海,
                                    R.array.江苏,
                                    R.array.浙江,
                                    R.array.安徽,
                                    R.array.福建,
                                    R.array.江西,
                                    R.array.山东,
                                    R.array.河南,
                                    R.array.湖北,
                                    R.array.湖南,
                                    R.array.广东,
                                    R.array.广西,
                                    R.array.海南,
                                    R.array.重庆,
                                    R.array.四川,
                                    R.array.贵州,
                                    R.array.云南,
                                    R.array.西藏,
                                    R.array.陕西,
                                    R.array.甘肃,
                                    R.array.青海,
                                    R.array.宁夏,
                                    R.array.新疆,
                                    R.array.台湾,
                                    R.array.香港,
                                    R.array.澳门
    };

    String[] gradeYear;
    private Activity activity;
    public SelecterUtil(Activity context){
        activity = context;
        gradeYear = new String[]{};
    }

    /**
     * Preferred factory, because the plain constructor leaves callback null.
     */
    public static SelecterUtil initNewSelecterUtil(Activity activity,SelecterCallback callback){
        SelecterUtil util = new SelecterUtil(activity);
        util.callback = callback;
        return util;
    }

    /**
     * Rebuilds the province and city lists on every call, then offers two linked columns; the
     * third column gets null data.
     */
    public void showCitySelecter(final TextView tvOptions){
        initCityData();
        pwOptions = new OptionsPopupWindow(activity);
        pwOptions.setPicker(contry, citys, null, true, false);
        pwOptions.setLabels("省", "市", "区");
        pwOptions.setSelectOptions(0, 0, 0);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Choosing index 0 in the first column writes nothing and calls nothing; otherwise
                // the text is the province followed directly by the city, e.g. province P and city
                // C give PC.
                if (options1 > 0) {
                    StringBuffer sb = new StringBuffer(contry.get(options1));
                    sb.append(citys.get(options1).get(option2));
                    tvOptions.setText(sb.toString());
                    callback.selected(sb.toString());
                }
            }
        });

        pwOptions.showAtLocation(tvOptions,Gravity.BOTTOM,0,0);
    }


    SelecterCallback callback;

    /**
     * Every grade gets the same list of entry years, each with 年入学 appended, so the second column
     * does not change with the chosen grade.
     */
    public  void showGradeSelecter(final TextView tvGrade){
        final String[] grade = activity.getResources().getStringArray(R.array.grade);
        final String[] gradeYear = activity.getResources().getStringArray(R.array.grade_year);
        final ArrayList<String> opt1 = new ArrayList<>();
        final ArrayList<ArrayList<String>> opt2 = new ArrayList<>();
        getListFromArr(grade, opt1, false);
        for(int i=0;i<opt1.size();i++){
            ArrayList<String> ci = new ArrayList<>();
            getListFromArr(gradeYear, ci, true);
            opt2.add(ci);
        }

        pwOptions = new OptionsPopupWindow(activity);
        pwOptions.setPicker(opt1, opt2, null, true, false);
        pwOptions.setLabels("", "", "");
        pwOptions.setSelectOptions(0, 0, 0);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Index 0 of the grade column is ignored, as in the city picker. The TextView
                // shows the grade text followed by the suffixed year, while the callback gets the
                // grade index and the raw year item, e.g. index 3 and year item Y give "3,Y".
                if(options1 > 0){
                    StringBuffer sb = new StringBuffer(opt1.get(options1));
                    sb.append(opt2.get(options1).get(option2));
                    tvGrade.setText(sb.toString());
                    StringBuffer result = new StringBuffer(options1 + "");
                    result.append("," + gradeYear[option2]);
                    callback.gradeSelect(result.toString());
                }
            }
        });
        pwOptions.showAtLocation(tvGrade, Gravity.BOTTOM, 0, 0);
    }

    private ArrayList<String> contry = new ArrayList<>();
    private ArrayList<ArrayList<String>> citys = new ArrayList<>();

    /**
     * 初始化数据
     */
    private void initCityData() {
        // Clearing first stops repeated calls from appending a second copy of each list.
        contry.clear();
        citys.clear();
        String[] provinces = activity.getResources().getStringArray(R.array.province);
        getListFromArr(provinces, contry, false);

        // One inner list per resource id, so citys has contreyTager.length entries however many
        // items the province array holds.
        for (int id : contreyTager) {
            String[] city = activity.getResources().getStringArray(id);
            ArrayList<String> ci = new ArrayList<>();
            getListFromArr(city, ci, false);
            citys.add(ci);
        }
    }

    /**
     * Appends each item as text, adding 年入学 when toYears is true; a null result list is skipped.
     */
    private void getListFromArr(String[] targ, ArrayList<String> result, boolean toYears) {
        for (Object obj : targ) {
            if (result != null)
                result.add(obj + "" + (toYears == true ? "年入学" : ""));
        }
    }

    /**
     * 选择完成之后回调
     */
    public interface SelecterCallback {
        void selected(String msg);
        void gradeSelect(String grade);
    }


    /**
     * Formats as year-month-day hour:minute, with a new formatter on each call.
     */
    private String getTime(Date date) {// 可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }
}
