/*
 * Edits the user's name and school in a dialog-sized activity, then sends the result to the server
 * through RequestUtils.changeUser. Province, city and county are chosen in cascade from
 * SchoolDbHelper: each pick records its id, clears every level below it and lets the next level
 * load by that id, while the chosen county's schools fill the grid. The numeric ids and the
 * school_* strings are state shared by the selector callback, the reset methods and the submit
 * path. On start the saved profile is replayed through the same reset methods by name, province
 * first, so each level finds the id of the one above it. A school not in the list can be typed in
 * and is sent with code 0.
 */
package brisaro.primary.school.com.pager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.adapter.SchoolAdapter;
import brisaro.primary.school.com.bean.City;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.School;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.constant.IntentURI;
import brisaro.primary.school.com.database.SchoolDbHelper;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.linstener.SchoolSelectorLinstener;
import brisaro.primary.school.com.util.EventBusUtils;
import brisaro.primary.school.com.util.KQUtils;
import brisaro.primary.school.com.view.CitySelecterView;
import brisaro.primary.school.com.view.KQToast;
import brisaro.primary.school.com.view.SchoolEditText;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人先信息修改
 */
public class PerfectSchoolInfoPage extends ParentsActivity {

    @ViewInject(R.id.school_view_id)
    private GridView mGridView;

    @ViewInject(R.id.root_view_id)
    private RelativeLayout root_view_id;

    @ViewInject(R.id.submit_btn)
    private TextView submit_btn;//保存按钮

    @ViewInject(R.id.no_school_btn)
    TextView no_school_btn;//我的学校不在里面button

    @ViewInject(R.id.no_school_view)
    View no_school_view;//我的学校不在里面

    @ViewInject(R.id.custom_school_name_id)
    EditText custom_school_name_id;//自定义学校名称输入框

    @ViewInject(R.id.name_edt_id)
    EditText name_edt_id;//姓名

    @ViewInject(R.id.select_province_id)
    SchoolEditText select_province_id;//省
    @ViewInject(R.id.select_city_id)
    SchoolEditText select_city_id;//市
    @ViewInject(R.id.select_county_id)
    SchoolEditText select_county_id;//区


    /**
     * Loaded City rows for each level. Each list is filled only when empty, and a change at a
     * level above clears it, which forces a reload.
     */
    private List<City> cityProvinces = new ArrayList<>();
    private List<City> citys = new ArrayList<>();
    private List<City> countrys = new ArrayList<>();
    private List<School> schools = new ArrayList<>();

    /**
     * The GET*_CODE values tell selectCallBack which level a pick came from. CHANGEUSERINFO_CODE
     * tags the network request and is matched only inside requestCallBack, so sharing the value 1
     * with GETCITYS_CODE does not mix the two.
     */
    private static final int CHANGEUSERINFO_CODE = 1, GETCITYPROVINCES_CODE = 0, GETCITYS_CODE = 1, GETCOUNTRYS_CODE = 2, GETSCHOOLS_CODE = 3;
    String name;//用户姓名
    String city;//所在城市
    String school_city;//学校所在城市
    String school_province;//学校所在省
    String school_county;//学校所在区
    String school_name;//学校名称
    School school;//选择学校名字
    /**
     * Index into schools that the grid highlights and that showSchool takes as the default school;
     * a pick at any level above resets it to 0.
     */
    int currentSchoolIndex = 0;//当前学校索引

    CitySelecterView citySelecterView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an Activity.
     */
    public static Intent newInstance() {
        Intent intent = new Intent(IntentURI.PERFECTSCHOOLINFOPAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfect_user_info_page_view);
        // Injection must run before root_view_id is read on the next line, or the field is still
        // null.
        x.view().inject(this);
        ViewGroup.LayoutParams layp = root_view_id.getLayoutParams();
        // Sizes the root to 85% of the display width and 80% of its height, e.g. a 1080x1920
        // display gives 918x1536.
        layp.width = (int) (KQUtils.getDisplayWidth(mContext) * 0.85);
        layp.height = (int) (KQUtils.getDisplayHeight(mContext) * 0.8);
        root_view_id.setLayoutParams(layp);
        initView();
        showSchoolInfo();
    }

    @Override
    protected void initView() {
        super.initView();
        // Touches on the background or on the grid close any open selector popup.
        root_view_id.setOnTouchListener(onTouchListener);
        mGridView.setOnTouchListener(onTouchListener);
    }

    @Event({R.id.select_province_id, R.id.select_city_id, R.id.select_county_id, R.id.close_btn, R.id.no_school_btn,
            R.id.custom_school_btn, R.id.submit_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.select_province_id:
                getPovinces();
                showSelecter(select_province_id, mapProvince, GETCITYPROVINCES_CODE);
                break;
            case R.id.select_city_id:
                if (provinceId != -1) {
                    getCity();
                    showSelecter(select_city_id, mapCity, GETCITYS_CODE);
                }
                break;
            case R.id.select_county_id:
                if (cityId != -1) {
                    getCounty();
                    showSelecter(select_county_id, mapContry, GETCOUNTRYS_CODE);
                }
                break;
            case R.id.custom_school_btn: {//自定义学校Button
                String name = custom_school_name_id.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    KQToast.makeText(mContext, "请输入学校名称！").show();
                } else {
                    school_name = name;
                    // Code 0 marks a typed-in school: with a non-empty name it makes showSchool
                    // highlight nothing, and changeUserInfo sends 0 as school_code.
                    schoolId = 0;
                    subtmit();
                }
            }
            break;
            case R.id.no_school_btn://学校不在列表中，自定义按钮
                no_school_btn.setVisibility(View.GONE);
                no_school_view.setVisibility(View.VISIBLE);
                break;
            case R.id.submit_btn:
                subtmit();
                break;
            default:
                break;
        }
    }


    /***
     * 初始化值
     */
    private void setValue() {
        city = select_province_id.getValue() + select_city_id.getValue();
        school_province = select_province_id.getValue();
        school_city = select_city_id.getValue();
        school_county = select_county_id.getValue();
        name = name_edt_id.getText().toString();
    }

    /***
     * 提交数据
     */
    private void subtmit() {
        setValue();
        // Checks run in form order and stop at the first empty value, showing its toast; only a
        // form with all five values reaches the request.
        if (TextUtils.isEmpty(name)) {
            KQToast.makeText(mContext, "请填写姓名！").show();
        } else if (TextUtils.isEmpty(school_province)) {
            KQToast.makeText(mContext, "请选择省！").show();
        } else if (TextUtils.isEmpty(school_city)) {
            KQToast.makeText(mContext, "请选择市！").show();
        } else if (TextUtils.isEmpty(school_county)) {
            KQToast.makeText(mContext, "请选择区！").show();
        } else if (TextUtils.isEmpty(school_name)) {
            KQToast.makeText(mContext, "请选择学校！").show();
        } else {
            changeUserInfo();
        }
    }

    /**
     * Builds one object of the form {"user": {...}} and sends it as the only entry of the list.
     * Empty strings are left out. school_code is included whenever an id is set, including 0 for a
     * typed-in school, and is skipped only at -1.
     */
    private void changeUserInfo() {//更改用户信息
        List<JSONObject> parms = new ArrayList<>();
        JSONObject pam = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(city)) {
                jsonObj.put("city", city);
            }
            if (!TextUtils.isEmpty(school_province)) {
                jsonObj.put("school_province", school_province);
            }
            if (!TextUtils.isEmpty(school_city)) {
                jsonObj.put("school_city", school_city);
            }
            if (!TextUtils.isEmpty(school_county)) {
                jsonObj.put("school_county", school_county);
            }
            if (!TextUtils.isEmpty(school_name)) {
                jsonObj.put("school_name", school_name);
            }
            if (schoolId != -1) {
                jsonObj.put("school_code", schoolId);
            }
            if (!TextUtils.isEmpty(name)) {
                jsonObj.put("full_name", name);
            }
            pam.put("user", jsonObj);
        } catch (Exception e) {
            // If building the JSON throws, no request is made and the user sees no message.
            return;
        }
        parms.add(pam);
        RequestUtils.changeUser(requestCallBack, parms, CHANGEUSERINFO_CODE);
    }

    /**
     * Only the change request is handled here; any other request code is ignored.
     */
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void requestSuccess(int requestCode, Object result) {
            switch (requestCode) {
                case CHANGEUSERINFO_CODE:
                    KQToast.makeText(mContext, "修改成功！").show();
                    // On success an EventMessage tagged 19 is passed to
                    // EventBusUtils.refreshUserInfo before the page closes.
                    EventMessage e = new EventMessage();
                    e.setTag(19);
                    EventBusUtils.newInstance().refreshUserInfo(e, 19);
                    finish();
                    break;
            }
        }

        @Override
        public void requestFiald(int requestCode, Object result) {
            switch (requestCode) {
                case CHANGEUSERINFO_CODE:
                    KQToast.makeText(mContext, "修改失败！").show();
                    break;
            }
        }
    };

    /**
     * Receives picks from both the popup selector and the school grid, told apart by code.
     * Choosing a region level clears the school and every string below that level before the reset
     * method reloads the lists. schoolId 0 with an empty name is not treated as a typed-in school,
     * so a later grid load may still pick a default.
     */
    SchoolSelectorLinstener itemSelectorLinstener = new SchoolSelectorLinstener() {
        @Override
        public void selectCallBack(int index, int code) {
            switch (code) {
                case GETCITYPROVINCES_CODE://选择省
                    school_city = "";
                    school_county = "";
                    school_name = "";
                    schoolId = 0;
                    currentSchoolIndex = 0;
                    resetPovinces(index, null);
                    break;
                case GETCITYS_CODE://选择城市
                    school_county = "";
                    school_name = "";
                    schoolId = 0;
                    currentSchoolIndex = 0;
                    resetCity(index, null);
                    break;
                case GETCOUNTRYS_CODE://选择区域
                    school_name = "";
                    schoolId = 0;
                    currentSchoolIndex = 0;
                    resetCounty(index, null);
                    break;
                case GETSCHOOLS_CODE://选择学校
                    // The name and id are replaced only when the id differs, so tapping the
                    // highlighted school again changes nothing but the index.
                    school = schools.get(index);
                    currentSchoolIndex = index;
                    if (school != null && schoolId != school.getId()) {
                        schoolId = school.getId();
                        school_name = school.getSchoolname();
                    }
                    break;
            }
        }
    };

    private void showSchool() {
        // The adapter is rebuilt on every call, and currentSchoolIndex must be valid for the new
        // list. A typed-in school (code 0 with a name) highlights no listed school.
        boolean custom = schoolId == 0 && !TextUtils.isEmpty(school_name);
        SchoolAdapter schoolAdapter = new SchoolAdapter(new SoftReference<>(mContext), schools, custom ? -1 : currentSchoolIndex);
        schoolAdapter.setSchoolSelectorLinstener(itemSelectorLinstener, GETSCHOOLS_CODE);
        mGridView.setAdapter(schoolAdapter);
        schoolAdapter.notifyDataSetChanged();
        if (schools != null && schools.size() != 0) {
            // This picks the highlighted school by default, but keeps a typed-in school.
            school = schools.get(currentSchoolIndex);
            if (school != null && schoolId != school.getId() && !custom) {
                schoolId = school.getId();
                school_name = school.getSchoolname();
            }
        }
    }

    /**
     * Places one shared CitySelecterView just below the tapped view, using its window position,
     * its width, and twice that width as the height. For example, a 200x60 field at (100, 400)
     * gets a 200x400 popup at (100, 464). The popup is detached from any earlier parent first
     * because a view can have only one parent. Selection starts at index 0 and reports to
     * itemSelectorLinstener with the given code.
     */
    private void showSelecter(View view, List selecterMap, int code) {//显示选择器
        int width = view.getWidth();
        int height = view.getHeight();
        if (citySelecterView == null) {
            citySelecterView = new CitySelecterView(mContext, null);
        }
        ViewGroup viewGroup = (ViewGroup) citySelecterView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(citySelecterView);
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width * 2);
        citySelecterView.setX(location[0]);
        citySelecterView.setY(location[1] + height + 4);
        addContentView(citySelecterView, layoutParams);
        citySelecterView.setShowSelector(selecterMap, itemSelectorLinstener, 0, code);
    }

    private void removeSelector() {//删除选择器
        if (citySelecterView != null) {
            ViewGroup viewGroup = (ViewGroup) citySelecterView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(citySelecterView);
            }
        }
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            removeSelector();
            // Returning false leaves the touch to the views' normal handling.
            return false;
        }
    };


    /**
     * Replays the saved profile, reading userInfo after getUserInfo has run. A code of 0 with a
     * school name opens the typed-in school box, filled with that name. The three loaders must run
     * in this order: getCity reads the provinceId that getPovinces sets by name, and getCounty
     * reads the cityId that getCity sets.
     */
    private void showSchoolInfo() {

        getUserInfo();
        school_province = userInfo.getSchool_province();
        school_city = userInfo.getSchool_city();
        school_county = userInfo.getSchool_county();
        school_name = userInfo.getSchool_name();
        schoolId = userInfo.getSchool_code();
        if (schoolId == 0 && !TextUtils.isEmpty(school_name)) {
            no_school_btn.setVisibility(View.GONE);
            no_school_view.setVisibility(View.VISIBLE);
            custom_school_name_id.setText(school_name);
        }
        getPovinces();
        getCity();
        getCounty();
    }

    /**
     * Display names for the selectors, kept in the same order as cityProvinces, citys and
     * countrys, so the index a selector returns is used with get() on the matching City list.
     */
    List mapProvince = new ArrayList();
    List mapCity = new ArrayList();
    List mapContry = new ArrayList();
    List mapSchool = new ArrayList();
    /**
     * -1 means that level is not chosen yet. schoolId also starts at -1, while 0 marks a typed-in
     * school.
     */
    int provinceId = -1;
    int cityId = -1;
    int contryId = -1;
    int schoolId = -1;

    /**
     * 加载省份列表
     */
    private void getPovinces() {
        // Provinces load from the database once; later calls only reapply the saved province by
        // name.
        if (cityProvinces.size() == 0) {
            cityProvinces.addAll(SchoolDbHelper.getInstance(mContext).getCityProvinces());
            for (City city : cityProvinces) {
                mapProvince.add(city.getName());
            }
        }
        if (!TextUtils.isEmpty(school_province)) {
            resetPovinces(-1, school_province);
        }
    }

    /**
     * 加载当前省份的城市列表
     */
    private void getCity() {
        // Cities load by provinceId only when the list is empty, that is, after a province change
        // cleared it. With no province chosen the id is still -1. Any current city name is then
        // matched again.
        if (citys.size() == 0) {
            citys.addAll(SchoolDbHelper.getInstance(mContext).getCityByProId(provinceId));
            mapCity.clear();
            for (City city : citys) {
                mapCity.add(city.getName());
            }
        }
        if (!TextUtils.isEmpty(school_city)) {
            resetCity(-1, school_city);
        }
    }

    /**
     * 加载当前城市的区县列表
     */
    private void getCounty() {
        if (countrys.size() == 0) {
            // Counties load through getCityByProId with cityId, and refill only after a city
            // change cleared the list.
            countrys.addAll(SchoolDbHelper.getInstance(mContext).getCityByProId(cityId));
            mapContry.clear();
            for (City city : countrys) {
                mapContry.add(city.getName());
            }
        }
        if (!TextUtils.isEmpty(school_county)) {
            resetCounty(-1, school_county);
        }

    }

    //选择区域
    private void resetCounty(int index, String name) {
        City county = null;
        if (!TextUtils.isEmpty(name)) {
            for (City city : countrys) {
                if (city.getName().equals(name)) {
                    county = city;
                    break;
                }
            }
        } else {
            county = countrys.get(index);
        }
        if (county != null && contryId != county.getId()) {
            contryId = county.getId();
            schools.clear();
            if (contryId != -1) {
                if (schools.size() == 0) {
                    schools.addAll(SchoolDbHelper.getInstance(mContext).getSchoolByCountyId(contryId));//根据家庭居住地最小单位id获取学校
                    mapSchool.clear();
                    int i = 0;
                    for (School school : schools) {
                        mapSchool.add(school.getSchoolname());
                        if (schoolId == school.getId()) {
                            currentSchoolIndex = i;
                        }
                        i++;
                    }
                }
                removeSelector();
                select_county_id.setValue(county.getName());
                school_county = county.getName();
                showSchool();
            }
        } else if (county != null) {
            // The same county again: the pick reset the school, so the grid follows.
            removeSelector();
            showSchool();
        }
    }

    //选择城市
    private void resetCity(int index, String name) {
        City city = null;
        if (!TextUtils.isEmpty(name)) {
            for (City obj : citys) {
                if (obj.getName().equals(name)) {
                    city = obj;
                    break;
                }
            }
        } else {
            city = citys.get(index);
        }
        if (city != null && cityId != city.getId()) {
            cityId = city.getId();
            contryId = -1;
            countrys.clear();
            schools.clear();
            select_county_id.setValue("区/县");
        }
        if (city != null) {
            select_city_id.setValue(city.getName());
            school_city = city.getName();
            removeSelector();
            showSchool();
        }
    }

    //选择省
    private void resetPovinces(int index, String name) {
        City province = null;
        if (!TextUtils.isEmpty(name)) {
            for (City city : cityProvinces) {
                if (city.getName().equals(name)) {
                    province = city;
                    break;
                }
            }
        } else {
            province = cityProvinces.get(index);
        }

        if (province != null && provinceId != province.getId()) {
            provinceId = province.getId();
            cityId = -1;
            contryId = -1;
            citys.clear();
            countrys.clear();
            schools.clear();
            select_city_id.setValue("市");
            select_county_id.setValue("区/县");
        }
        if (province != null) {
            select_province_id.setValue(province.getName());
            school_province = province.getName();
        }
        removeSelector();
        showSchool();

    }
}
