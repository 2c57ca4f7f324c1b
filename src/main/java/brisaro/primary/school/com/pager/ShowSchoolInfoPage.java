/*
 * Lets the user pick a province, city, county and school from the local school database, or type a
 * school name, and sends the choice to the server as a user-info change. The choices cascade:
 * resetPovinces, resetCity and resetCounty each clear the ids and lists below the level they
 * change, and those lists refill from SchoolDbHelper the next time they are opened. One floating
 * CitySelecterView is reattached under whichever field was tapped, and it reports picks through
 * itemSelectorLinstener, whose code says which level was picked. On start the saved user info
 * seeds the fields, then getPovinces, getCity and getCounty run in that order, because each lookup
 * needs the id set by the one before. A successful submit posts a refresh event and closes the
 * page.
 */
package brisaro.primary.school.com.pager;

import android.content.Context;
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

public class ShowSchoolInfoPage extends ParentsActivity {
    /**
     * Rows behind each selector level. An empty list means that level is not loaded for the
     * current parent, and the matching get method fills it on its next call.
     */
    private List<City> cityProvinces = new ArrayList<>();
    private List<City> citys = new ArrayList<>();
    private List<City> countrys = new ArrayList<>();
    private List<School> schools = new ArrayList<>();
    /**
     * Request code passed to RequestUtils.changeUser and matched again in requestCallBack.
     */
    private final int CHANGEUSERINFO_CODE = 1;
    /**
     * Position in schools of the highlighted school. It goes back to 0 whenever a higher level is
     * picked again.
     */
    int currentSchoolIndex = 0;
    /**
     * Ids of the current choice at each level, with -1 meaning none. A schoolId of 0 marks a
     * typed-in school, and changeUserInfo sends school_code only when the id is not -1.
     */
    int provinceId = -1;
    int cityId = -1;
    int contryId = -1;
    int schoolId = -1;
    /**
     * Codes given to the selector and the adapter so that selectCallBack can tell which level a
     * pick came from. CITY_CODE has the same value as CHANGEUSERINFO_CODE, but the two are read by
     * separate callbacks.
     */
    private final int PROVINCES_CODE = 0;
    private final int CITY_CODE = 1;
    private final int CONTRY_CODE = 2;
    private final int SCHOOL_CODE = 3;
    @ViewInject(R.id.school_view_id)
    private GridView mGridView;
    @ViewInject(R.id.submit_btn)
    private TextView submit_btn;
    @ViewInject(R.id.select_province_id)
    SchoolEditText select_province_id;
    @ViewInject(R.id.select_city_id)
    SchoolEditText select_city_id;
    @ViewInject(R.id.select_county_id)
    SchoolEditText select_county_id;
    @ViewInject(R.id.root_view_id)
    private RelativeLayout root_view_id;
    @ViewInject(R.id.no_school_view)
    View no_school_view;
    @ViewInject(R.id.no_school_btn)
    TextView no_school_btn;
    @ViewInject(R.id.custom_school_name_id)
    EditText custom_school_name_id;
    String city;
    String school_province;
    String school_city;
    String school_county;
    String school_name;
    /**
     * Display names kept parallel to the City and School lists, in the same order, so an index
     * from the selector maps straight back to its row.
     */
    List mapProvince = new ArrayList<String>();
    List mapCity = new ArrayList<String>();
    List mapContry = new ArrayList<String>();
    List mapSchool = new ArrayList<String>();
    CitySelecterView citySelecterView;
    School school;
    RequestCallBack requestCallBack = new RequestCallBack() {


        @Override
        public void requestSuccess(int requestCode, Object object) {
            switch (requestCode) {
                case CHANGEUSERINFO_CODE:
                    KQToast.makeText(mContext, "修改成功！").show();
                    EventMessage e = new EventMessage();
                    e.setTag(19);
                    EventBusUtils.newInstance().refreshUserInfo(e, 19);
                    finish();
                    break;

            }
        }

        @Override
        public void requestFiald(int requestCode, Object object) {
            switch (requestCode) {
                case CHANGEUSERINFO_CODE:
                    KQToast.makeText(mContext, "修改失败！").show();
                    break;
            }
        }
    };
    SchoolSelectorLinstener itemSelectorLinstener = new SchoolSelectorLinstener() {
        @Override
        public void selectCallBack(int index, int code) {
            switch (code) {
                case PROVINCES_CODE:
                    school_city = "";
                    school_county = "";
                    school_name = "";
                    schoolId = 0;
                    currentSchoolIndex = 0;
                    resetPovinces(index, null);
                    break;
                case CITY_CODE:
                    school_county = "";
                    school_name = "";
                    schoolId = 0;
                    currentSchoolIndex = 0;
                    resetCity(index, null);

                    break;
                case CONTRY_CODE:
                    school_name = "";
                    schoolId = 0;
                    currentSchoolIndex = 0;
                    resetCounty(index, null);
                    break;
                // A grid pick always moves the highlight, but it copies the id and name only when
                // the id has changed.
                case SCHOOL_CODE:
                    school = schools.get(index);
                    currentSchoolIndex = index;
                    if (school != null) {
                        if (schoolId != school.getId()) {
                            schoolId = school.getId();
                            school_name = school.getSchoolname();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Any touch on the page background or the grid closes the selector popup. Returning false lets
     * the touch carry on to the grid's own handling.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          removeSelector();
            return false;
        }
    };

    /**
     * Builds the launch intent by action name. FLAG_ACTIVITY_NEW_TASK lets it be started from a
     * context that is not an activity.
     */
    public static Intent newInstance() {
        Intent i = new Intent(IntentURI.SHOWSCHOOLINFOPAGE);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_school_page_view);
        x.view().inject(this);
        // Sizes the root panel to 85% of the display width and 80% of its height. For example, a
        // 1080×1920 display gives 918×1536 px.
        ViewGroup.LayoutParams layp = root_view_id.getLayoutParams();
        layp.width = (int) (KQUtils.getDisplayWidth(mContext) * 0.85);
        layp.height = (int) (KQUtils.getDisplayHeight(mContext) * 0.8);
        root_view_id.setLayoutParams(layp);
        initView();
        // Runs after injection and initView because it writes to the injected fields.
        showSchoolInfo();

    }

    @Override
    protected void initView() {
        super.initView();
        root_view_id.setOnTouchListener(onTouchListener);
        mGridView.setOnTouchListener(onTouchListener);
    }

    /**
     * The city and county fields open only once the level above has an id other than -1. The
     * custom-school button stores the typed name with schoolId 0, so the server receives
     * school_code 0.
     */
    @Event(value = {R.id.select_province_id, R.id.select_city_id, R.id.select_county_id, R.id.close_btn, R.id.no_school_btn,
            R.id.custom_school_btn, R.id.submit_btn})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.select_province_id:
                getPovinces();
                showSelecter(select_province_id, mapProvince, PROVINCES_CODE);
                break;
            case R.id.select_city_id:
                if (provinceId != -1) {
                    getCity();
                    showSelecter(select_city_id, mapCity, CITY_CODE);
                }
                break;
            case R.id.select_county_id:
                if (cityId != -1) {
                    getCounty();
                    showSelecter(select_county_id, mapContry, CONTRY_CODE);
                }
                break;
            case R.id.custom_school_btn:
                String name = custom_school_name_id.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    KQToast.makeText(mContext, "请输入学校名称！").show();
                } else {
                    school_name = name;
                    schoolId = 0;
                    subtmit();
                }
                break;
            case R.id.no_school_btn:
                no_school_btn.setVisibility(View.GONE);
                no_school_view.setVisibility(View.VISIBLE);
                break;
            case R.id.submit_btn:
                subtmit();
                break;

        }

    }

    private void setValue() {
        // The submitted place names are read from the field labels rather than from the tracked
        // variables, so the request carries whatever the fields show. city is the province and
        // city labels joined with no separator.
        city = select_province_id.getValue() + select_city_id.getValue();
        school_province = select_province_id.getValue();
        school_city = select_city_id.getValue();
        school_county = select_county_id.getValue();
    }

    private void subtmit() {
        // Checks province, city, county and school in that order and shows a toast for the first
        // empty one. The request is sent only when all four are set.
        setValue();
        if (TextUtils.isEmpty(school_province)) {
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

    private void changeUserInfo() {
        // Sends one JSON object that holds only the non-empty values. If building it throws,
        // nothing is sent and no toast appears.
        List<JSONObject> parms = new ArrayList<>();
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(city)) {
                jsonObj.put("city", city);//城市名称
            }
            if (!TextUtils.isEmpty(school_province)) {
                jsonObj.put("school_province", school_province);//省名称
            }
            if (!TextUtils.isEmpty(school_city)) {
                jsonObj.put("school_city", school_city);//市名称
            }
            if (!TextUtils.isEmpty(school_county)) {
                jsonObj.put("school_county", school_county);//县名称
            }
            if (!TextUtils.isEmpty(school_name)) {
                jsonObj.put("school_name", school_name);//学校名称
            }
            if (schoolId != -1) {
                jsonObj.put("school_code", schoolId);//学校id
            }
        } catch (Exception e) {
            return;
        }
        parms.add(jsonObj);
        RequestUtils.changeUser(requestCallBack, parms, CHANGEUSERINFO_CODE);
    }

    private void showSchool() {
        // A new adapter is built on each call, so the highlighted cell always follows
        // currentSchoolIndex; a typed-in school (code 0 with a name) highlights none.
        boolean custom = schoolId == 0 && !TextUtils.isEmpty(school_name);
        SchoolAdapter schoolAdapter = new SchoolAdapter(new SoftReference<Context>(mContext), schools, custom ? -1 : currentSchoolIndex);
        schoolAdapter.setSchoolSelectorLinstener(itemSelectorLinstener, SCHOOL_CODE);
        mGridView.setAdapter(schoolAdapter);
        schoolAdapter.notifyDataSetChanged();
        // With a non-empty list, the highlighted row also becomes the submitted school.
        // currentSchoolIndex must be within schools here, or get throws.
        if (schools != null && schools.size() != 0) {
            school = schools.get(currentSchoolIndex);
            if (school != null) {
                // Only adopts the listed school when the id differs, so a custom name with id 0 is
                // kept.
                if (schoolId != school.getId() && !custom) {
                    schoolId = school.getId();
                    school_name = school.getSchoolname();
                }
            }
        }

    }

    /**
     * Reuses one popup view. It is detached from any earlier parent, then added as content just
     * below the tapped field, as wide as the field, twice as tall as that width, with a 4 px gap.
     * For example, a 300×60 field at (100, 400) gives a 300×600 popup at (100, 464), opened with
     * index 0 selected.
     */
    private void showSelecter(View view, List selecterMap, int code) {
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
        citySelecterView.setY(location[1] + height +4);
        addContentView(citySelecterView, layoutParams);
        citySelecterView.setShowSelector(selecterMap, itemSelectorLinstener, 0, code);
    }

    /**
     * Detaching is the only way the popup is hidden. This does nothing if the popup was never
     * created or is already detached.
     */
    private void removeSelector() {
        if(citySelecterView!=null){
            ViewGroup viewGroup = (ViewGroup) citySelecterView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(citySelecterView);
            }
        }

    }

    private void showSchoolInfo() {
        // Copies the saved choice from userInfo, which getUserInfo fills. A school code of 0 with
        // a name means a typed-in school, so the custom-name panel opens filled with that name.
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
     * Provinces load only once per page. After that, the current province name, if any, is matched
     * to set provinceId and the labels.
     */
    private void getPovinces() {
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
     * Loads cities for provinceId only while citys is empty, which is after a province change. The
     * name match then sets cityId.
     */
    private void getCity() {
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
     * Counties are looked up through getCityByProId with cityId as the parent id. The name match
     * then sets contryId and loads the schools.
     */
    private void getCounty() {
        if (countrys.size() == 0) {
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


    /**
     * @param index 列表下标；按 name 查找时为 -1，name 为空时按 index 取值
     */
    private void resetCounty(int index, String name) {
        City city = null;
        // A name lookup restores saved values, and an index lookup serves popup picks. A name that
        // is not found leaves city null, and the method returns without changing anything.
        if (!TextUtils.isEmpty(name)) {
            for (City obj : countrys) {
                if (obj.getName().equals(name)) {
                    city = obj;
                    break;
                }
            }
        } else {
            city = countrys.get(index);
        }
        // Picking the same county again does not reload the schools; the pick reset the school, so
        // the grid is redrawn to follow.
        if (city == null || contryId == city.getId()) {
            if (city != null) {
                removeSelector();
                showSchool();
            }
            return;
        }
        // A new county replaces the school list. If the saved schoolId appears in the new list,
        // its position becomes the highlighted index.
        contryId = city.getId();
        schools.clear();
        if (contryId == -1) {
            return;
        }
        if (schools.size() == 0) {
            schools.addAll(SchoolDbHelper.getInstance(mContext).getSchoolByCountyId(contryId));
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

        // The label and school_county are updated only on a real county change. The early return
        // above leaves them as they were.
        select_county_id.setValue(city.getName());
        school_county = city.getName();
        showSchool();
    }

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
        // A new city drops the county id, the counties and the schools, and puts the county label
        // back to its placeholder. Re-picking the same city keeps all of them.
        if (city == null || cityId == city.getId()) {
        } else {
            cityId = city.getId();
            contryId = -1;
            countrys.clear();
            schools.clear();
            select_county_id.setValue("区/县");
        }
        // Runs for both a repeated and a new city: it sets the label and school_city, closes the
        // popup and redraws the grid, which is empty after a change.
        if (city != null) {
            select_city_id.setValue(city.getName());
            school_city = city.getName();
            removeSelector();

            showSchool();
        }
    }

    /**
     * Top of the cascade. A different province resets the city, county and school state and both
     * lower labels. After switching, cityId is -1, so the county field will not open until a city
     * is picked again, while the city field opens and reloads for the new provinceId.
     */
    private void resetPovinces(int index, String name) {
        City city = null;
        if (!TextUtils.isEmpty(name)) {
            for (City obj : cityProvinces) {
                if (obj.getName().equals(name)) {
                    city = obj;
                    break;
                }
            }
        } else {
            city = cityProvinces.get(index);
        }
        if (city == null || provinceId == city.getId()) {
        } else {
            provinceId = city.getId();
            cityId = -1;
            contryId = -1;
            citys.clear();
            countrys.clear();
            schools.clear();
            select_city_id.setValue("市");
            select_county_id.setValue("区/县");
        }
        if (city != null) {
            select_province_id.setValue(city.getName());
            school_province = city.getName();
            removeSelector();
            showSchool();
        }
    }
}
