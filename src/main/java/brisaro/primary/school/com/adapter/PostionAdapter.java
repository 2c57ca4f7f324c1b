/*
 * Shows angle entries as thumbnail rows, loading each image from filePath joined with the entry's
 * thumbnail name. Every row except the selected one is dimmed to 40% opacity. Tapping a thumbnail
 * makes it the selection, passes the tap on to the listener given at construction, and redraws the
 * list so the opacity follows the new choice. The first row also shows martop_id, and a video_tag
 * icon appears for entries whose type is non-zero.
 */
package brisaro.primary.school.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sskz.library.utils.ImageUtils;

import java.lang.ref.SoftReference;
import java.util.List;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.MultiBean;
import brisaro.primary.school.com.bean.PointTagBean;

public class PostionAdapter extends AdapterBase {

    /**
     * 列表数据集对象
     **/
    private List<PointTagBean> list;
    /**
     * Index of the row drawn fully opaque. It starts at 0, so the first row counts as selected
     * until a tap changes it.
     */
    int currentSelecter = 0;
    /**
     * Used as a plain prefix with no separator added, so it has to end with one: "dir/" plus
     * "t1.png" gives "dir/t1.png".
     */
    String filePath = "";

    public PostionAdapter(SoftReference<Context> softReferenceContext, List list,
                          View.OnClickListener clickListener, String filePath) {
        super(softReferenceContext, list);
        this.filePath=filePath;
        ctx = softReferenceContext.get();
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(
                    R.layout.postion_item_layout, null);
            viewHolder.title_id = (TextView) convertView
                    .findViewById(R.id.title_id);
            viewHolder.postion_img_id = (ImageView) convertView
                    .findViewById(R.id.postion_img_id);
            viewHolder.video_tag = (ImageView) convertView
                    .findViewById(R.id.video_tag);
            viewHolder.tag_id = (RelativeLayout) convertView
                    .findViewById(R.id.tag_id);
            viewHolder.martop_id=(TextView)convertView.findViewById(R.id.martop_id);
            viewHolder.marbottom_id=(TextView)convertView.findViewById(R.id.marbottom_id);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 依次填充数据到UI
        MultiBean.AnglesBean model=(MultiBean.AnglesBean) mList.get(postion);
        if (model != null) {
            viewHolder.title_id.setText(model.getText());
            // The bitmap is decoded again on every bind, using options taken from the application
            // instance; nothing in this class caches it.
            Bitmap bm=ImageUtils.getBitmapByPath(filePath+model.getThumb_name(), KQApplication.getInstance().options);
            viewHolder.postion_img_id.setImageBitmap(bm);
        }

        if (currentSelecter == postion) {
            viewHolder.postion_img_id.setAlpha(1.0f);
        } else {
            viewHolder.postion_img_id.setAlpha(0.4f);
        }
        if(postion==0){
            viewHolder.martop_id.setVisibility(View.VISIBLE);
        }else{
            viewHolder.martop_id.setVisibility(View.GONE);
        }
        // A null entry also hides the video icon, so a recycled view does not keep one from its
        // previous row.
        if (model == null || model.getType() == 0) {
            viewHolder.video_tag.setVisibility(View.GONE);
        } else {
            viewHolder.video_tag.setVisibility(View.VISIBLE);
        }
        // The tag carries the row index to onClickListener, which unboxes it as an int.
        viewHolder.postion_img_id.setTag(postion);
        viewHolder.postion_img_id.setOnClickListener(onClickListener);
        return convertView;
    }

    /**
     * 图片点击监听对象,记录选中位置
     **/
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The index is stored before the outer listener runs and before the redraw, so
            // notifyDataSetChanged repaints with the tapped row at full opacity. clickListener
            // must be non-null, because it is called without a check.
            currentSelecter = (int) view.getTag();
            clickListener.onClick(view);
            notifyDataSetChanged();

        }

    };
    View.OnClickListener clickListener;

    /**
     * 内部类,存储ListView列表每一个item的UI组件引用
     **/
    public final static class ViewHolder {
        public ImageView postion_img_id;
        public TextView title_id;
        public ImageView video_tag;
        public RelativeLayout tag_id;
        public TextView marbottom_id;
        public TextView martop_id;

    }
}
