/*
 * Builds and shows the app's modal dialogs from one shared object: a confirmation prompt, plan and
 * course pickers, a zoomed image, a full-screen video, and editors for password, phone, avatar,
 * name and feedback, plus a settings menu. Most show methods follow one pattern. They inflate a
 * layout, wire its buttons, store a new Dialog in loadingDialog, size the window as a share of the
 * display, and show it. Close handlers always act on whatever loadingDialog holds at the moment
 * they run. Name edits go through changeUserInfo to RequestUtils.changeUser, and requestCallBack
 * reports the result with a toast and then closes the dialog.
 */
package brisaro.primary.school.com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sskz.library.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.adapter.BookListAdapter;
import brisaro.primary.school.com.adapter.PlanListAdapter;
import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.connection.RequestUtils;
import brisaro.primary.school.com.linstener.CheckTokenCallBack;
import brisaro.primary.school.com.linstener.GoBackIinstener;
import brisaro.primary.school.com.linstener.ItemSelectorLinstener;
import brisaro.primary.school.com.linstener.NoDoubleClickListener;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.view.ChangeAvatarView;
import brisaro.primary.school.com.view.FeedBackActionView;
import brisaro.primary.school.com.view.KQToast;
import brisaro.primary.school.com.view.ResetPhoneActionView;
import brisaro.primary.school.com.view.ResetPwdActionView;
import brisaro.primary.school.com.viewBean.QuateViaPlay;

import org.json.JSONObject;

public class DialogUtils {
	/**
	 * Created on the first getInstance call and then reused, so every caller shares loadingDialog,
	 * videoView and context.
	 */
	private static DialogUtils instance;
	/**
	 * Overwritten on every getInstance call, so dialogs, toasts and callbacks all use the context
	 * passed most recently.
	 */
	private Context context;
	/**
	 * Holds only the most recently shown dialog from the layout-based methods; each of them
	 * replaces it, so an older dialog's close handler dismisses the newest one.
	 */
	private Dialog loadingDialog;
	/**
	 * Set by playVideo; close(), the close buttons and the video dialog's cancel listener destroy
	 * it and reset it to null.
	 */
	QuateViaPlay videoView;
	String TAG = DialogUtils.class.getName();
    /**
     * Passed to RequestUtils.changeUser and matched in requestCallBack, so only results of the
     * name-change request are handled there.
     */
    private final int CHANGEUSERINFO_CODE= 1;
	/**
	 * Always returns the same object but rebinds its context, so callers should call it with their
	 * current context right before each show call.
	 */
	public static DialogUtils getInstance(Context ctx) {
		if (instance == null)
			instance = new DialogUtils();
		instance.context = ctx;
		return instance;
	}


	/**
	 * Shows nothing when the message is empty or the callback is null. Confirm runs
	 * callBack.success() and then dismisses. The AlertDialog is never stored in loadingDialog, so
	 * close() cannot dismiss it.
	 */
	public void showShureAction(String message, final CheckTokenCallBack callBack) {
		if (TextUtils.isEmpty(message) || callBack == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				callBack.success();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		// Back or an outside touch dismisses the prompt without calling the callback.
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Shows a list of teaching plans; selected is handed to PlanListAdapter, and a tapped position
	 * goes to linstener.selectCallBack before the dialog is dismissed.
	 */
	public void changePlan(final ItemSelectorLinstener linstener, final List nameMap, final int selected) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.change_plan_dialog_layout, null);
		((TextView) dialogView.findViewById(R.id.top_view_id)).setText("选择教学设计方案");
		ListView listView = (ListView) dialogView.findViewById(R.id.the_selct_listview_id);
		// The title is set before this check, but when the check fails nothing is shown and
		// loadingDialog keeps its previous dialog.
		if (listView == null || nameMap == null || linstener == null)
			return;

		dialogView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		});

		PlanListAdapter adapter = new PlanListAdapter(context, nameMap, selected);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				linstener.selectCallBack(position);
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		});
		loadingDialog = new Dialog(context, R.style.KQDialogStyle);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Window window = loadingDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// Only the width is set here; on a 1280-px-wide display it becomes 768 px, and the height
		// comes from the style and layout.
		lp.width = (int) (KQUtils.getDisplayWidth(context) * 0.6);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.PopWindowAnimStyle);
		loadingDialog.show();
	}

	/**
	 * Asks the user to confirm a deletion; without a listener the sure button gets no handler, so
	 * only cancel, back or an outside touch close the dialog.
	 */
	public void sureDelSouroce(final NoDoubleClickListener noDoubleClickListener){
		if(context==null)
			return;
		try{
			View v = LayoutInflater.from(context).inflate(R.layout.sure_del_source_layout, null);

			v.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(loadingDialog!=null && loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			});

			if (noDoubleClickListener!=null) {
				v.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The local reference still points at this confirmation dialog after the
						// listener may have stored a new dialog in loadingDialog.
						Dialog sureDialog = loadingDialog;
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// The listener can open another dialog, and that dialog becomes the new
						// loadingDialog; only this confirmation dialog is dismissed here.
						// sureDialog is not null-checked; it has been assigned by then because
						// this handler runs only after show().
						noDoubleClickListener.onClick(view);
						if (sureDialog.isShowing())
							sureDialog.dismiss();
					}
				});
			}

			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			// On a 1920×1080 display this gives a 672×324 px window.
			lp.width = (int) (KQUtils.getDisplayWidth(context) * 0.35);
			lp.height = (int)  (KQUtils.getDisplayHeight(context) * 0.3);
			window.setAttributes(lp);
			loadingDialog.show();
		}catch (Exception e){
		}
	}

	/**
	 * Decodes the image with the application's shared options; the close button recycles that
	 * bitmap before calling close().
	 */
	public void showZoomImg(String imageFile){
		if (context == null)
			return;
		try{
			final Bitmap bmp = ImageUtils.getBitmapByPath(imageFile, KQApplication.getInstance().options);
			View v = LayoutInflater.from(context).inflate(R.layout.show_zoom_img_layout, null);
			ImageView zoom_image_view = (ImageView) v.findViewById(R.id.zoom_image_view);
			zoom_image_view.setImageBitmap(bmp);
			v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bmp!=null && !bmp.isRecycled())
						bmp.recycle();
					close();
				}
			});

			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			// Full width, anchored at the top left and pushed down by one eighth of the display
			// height; for example, 800 px gives a 100 px offset.
			lp.y = (int) (KQUtils.getDisplayHeight(context)*0.125);
			window.setGravity(Gravity.TOP |Gravity.LEFT);
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.PopWindowAnimStyle);
			loadingDialog.show();
		}catch (Exception e){
		}
	}

	/**
	 * Same flow as changePlan but with BookListAdapter and no title. Its close button also
	 * destroys any playing video held in videoView.
	 */
	public void showChooseTypeDialog(final List nameMap, final ItemSelectorLinstener linstener, final int selected) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.change_course_dialog_layout, null);
		ListView listView = (ListView) dialogView.findViewById(R.id.the_selct_listview_id);
		if (listView == null || nameMap == null || linstener == null)
			return;

		dialogView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					if (videoView != null)
						videoView.destory();
					videoView = null;
				}
			}
		});

		BookListAdapter adapter = new BookListAdapter(context, nameMap, selected);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				linstener.selectCallBack(position);
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		});
		loadingDialog = new Dialog(context, R.style.KQDialogStyle);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setContentView(dialogView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Window window = loadingDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// On a 1920×1080 display this is 576×432 px.
		lp.width = (int) (KQUtils.getDisplayWidth(context) * 0.3);
		lp.height = (int) (KQUtils.getDisplayHeight(context) * 0.4);
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.PopWindowAnimStyle);
		loadingDialog.show();
	}

	/**
	 * Playback starts before the dialog is built; the player is kept in videoView so that every
	 * close path can destroy it.
	 */
	public void playVideo(String videoUrl) {
		if (context == null)
			return;
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.video_dialog_layout, null);
			videoView = (QuateViaPlay) v.findViewById(R.id.kqvideoplay);
			videoView.start(videoUrl);
			v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						if (videoView != null)
							videoView.destory();
						videoView = null;
					}
				}
			});

			// Uses its own style and fills the whole screen, unlike the other dialogs, which are
			// sized as shares of the display.
			loadingDialog = new Dialog(context, R.style.polyvvideo_style);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			// Cancelling with back or an outside touch destroys the player as the close button does.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (videoView != null)
						videoView.destory();
					videoView = null;
				}
			});
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the password-reset view; the view can close its own dialog through the GoBackIinstener
	 * callback as well as through the close button.
	 */
	public void changPwd() {
		if (context == null)
			return;
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.changepwd_dialog_layout, null);
			v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
			ResetPwdActionView reset_pwd_view = (ResetPwdActionView) v.findViewById(R.id.reset_pwd_view);
			if (reset_pwd_view != null) {
				reset_pwd_view.setDismisCallback(new GoBackIinstener() {
					@Override
					public void goBack() {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				});
			}

			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			// Half the display width; the height follows the content.
			lp.width = KQUtils.getDisplayWidth(context) / 2;
			lp.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.PopWindowAnimStyle);
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * No close button is wired here, so the dialog closes through the phone view's callback, back,
	 * or an outside touch.
	 */
	public void changePhone() {
		if (context == null)
			return;
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.chang_phone_dialog_layout, null);

			ResetPhoneActionView reset_phone_view = (ResetPhoneActionView) v.findViewById(R.id.reset_phone_view);
			if (reset_phone_view != null) {
				reset_phone_view.setDismisCallback(new GoBackIinstener() {
					@Override
					public void goBack() {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				});
			}

			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			// 35% of the width; for example, 1920 px gives 672 px.
			lp.width = (int) (KQUtils.getDisplayWidth(context) * 0.35);
			lp.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.PopWindowAnimStyle);
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * The activity is passed to ChangeAvatarView together with the dismiss callback; this is the
	 * only show method that logs its exception instead of dropping it silently.
	 */
	public void changeAvatar(final Activity activity) {
		if (context == null)
			return;
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.chang_avatar_dialog_layout, null);
			ChangeAvatarView change_avatar_view = (ChangeAvatarView) v.findViewById(R.id.reset_avatra_view);
			if (change_avatar_view != null) {
				change_avatar_view.setDismisCallback(activity, new GoBackIinstener() {
					@Override
					public void goBack() {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}
				});
			}

			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) (KQUtils.getDisplayWidth(context) * 0.25);
			lp.height = LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setWindowAnimations(R.style.PopWindowAnimStyle);
			loadingDialog.show();
		} catch (Exception e) {
			Log.e(TAG,"error",e);
		}
	}

	/**
	 * Feedback form sized at half the display in each direction; for example, 1920×1080 gives
	 * 960×540 px.
	 */
	public void sendMsg() {
		if (context == null)
			return;
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.send_message_dialog_layout, null);
			v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});

			FeedBackActionView feed_back_view = (FeedBackActionView) v.findViewById(R.id.feed_back_view);
			if (feed_back_view != null) {
				feed_back_view.setDismisCallback(new GoBackIinstener() {
					@Override
					public void goBack() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
			}
			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = KQUtils.getDisplayWidth(context) / 2;
			lp.height = KQUtils.getDisplayHeight(context) / 2;
			window.setAttributes(lp);
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Shared by the settings and name dialogs and dispatched on the clicked view's id. Menu
	 * entries call close() before opening the next dialog, because the next dialog replaces
	 * loadingDialog and close() would then dismiss the new one.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancel_btn:
					close();
					break;
				case R.id.close_btn:
					close();

					break;
				case R.id.change_pwd_id:
					close();
					changPwd();
					break;
				case R.id.send_msg_id:
					close();
					sendMsg();
					break;
				// Clears the cached user and starts a fresh login before dismissing the settings
				// dialog.
				case R.id.login_out_id:
					KQApplication.getInstance().getUsrCache().clearCache();
					KQApplication.getInstance().loginAgin();
					close();
					break;
			}
		}
	};
	/**
	 * The player is destroyed only when a showing dialog is dismissed; if loadingDialog is already
	 * hidden, videoView stays as it is.
	 */
	private void close(){
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			if (videoView != null)
				videoView.destory();
			videoView = null;
		}
	}

	/**
	 * Settings menu whose three entries all route through onClickListener; its own close button
	 * also releases any video.
	 */
	public void setting() {
		if (context == null)
			return;
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.settin_dialog_view, null);
			v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						if (videoView != null)
							videoView.destory();
						videoView = null;
					}
				}
			});

			v.findViewById(R.id.send_msg_id).setOnClickListener(onClickListener);
			v.findViewById(R.id.change_pwd_id).setOnClickListener(onClickListener);
			v.findViewById(R.id.login_out_id).setOnClickListener(onClickListener);

			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			// 40% of each dimension; 1920×1080 gives 768×432 px.
			lp.width = (int) (KQUtils.getDisplayWidth(context) * 0.4);
			lp.height = (int) (KQUtils.getDisplayHeight(context) * 0.4);

			window.setAttributes(lp);
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * changeWhat 0 edits the full name and hides the only-one-change note; any other value edits
	 * the login name, which must pass the pattern below.
	 */
	public void changeName(final int changeWhat) {
		if (context == null)
			return;
		try {
			View v = LayoutInflater.from(context).inflate(R.layout.change_name_dialog_view, null);
			final EditText nameEdi = (EditText) v.findViewById(R.id.name_id);
			TextView only_one_change_id = (TextView) v.findViewById(R.id.only_one_change_id);
			if (changeWhat== 0){
				only_one_change_id.setVisibility(View.GONE);
			}

			// Cancel goes through the shared listener, which only calls close().
			v.findViewById(R.id.cancel_btn).setOnClickListener(onClickListener);

			v.findViewById(R.id.sure_change_name_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.sure_change_name_btn:
							String name = nameEdi.getText().toString().trim();
							// The full name is sent without checks; an empty value makes
							// changeUserInfo send a JSON object with neither key.
							if(changeWhat==0)
								changeUserInfo(name,"");
							else{
							// Accepts a letter followed by 4 to 15 letters, digits or underscores,
							// so 5 to 16 characters in all; "a1234" passes and "abcd" fails.
							String regEx="^[a-zA-Z][a-zA-Z0-9_]{4,15}$";
							Pattern pattern=Pattern.compile(regEx);
							Matcher matcher=pattern.matcher(name);
							boolean b=matcher.matches();
							if(!b){
								KQToast.makeText(context,"用户名由字母开头的6到15位英文字符组成！").show();
								// Leaving the switch here sends no request and keeps the dialog
								// open so the user can retry.
								break;
							}
							changeUserInfo("",name);
							}
							break;
					}
				}
			});
			// Prefills the field from the cached user: the full name when changeWhat is 0,
			// otherwise the login name.
			User userInfo = KQApplication.getInstance().getUsrCache().getUserInfo();
			if (userInfo != null)
				nameEdi.setText(changeWhat==0?userInfo.getFull_name():userInfo.getName());
			loadingDialog = new Dialog(context, R.style.KQDialogStyle);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			Window window = loadingDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) (KQUtils.getDisplayWidth(context) * 0.35);

			window.setAttributes(lp);
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Puts each non-empty field into a single JSON object, wraps it in a one-item list and sends
	 * it tagged with CHANGEUSERINFO_CODE.
	 */
	private void changeUserInfo(String full_name,String userName) {
		List<JSONObject> parms = new ArrayList<>();
		JSONObject jsonObj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(full_name))
				jsonObj.put("full_name", full_name);
			if(!TextUtils.isEmpty(userName))
				jsonObj.put("name",userName);
		} catch (Exception e) {
			// If a put throws, no request is sent and the dialog stays open.
			return;
		}
		parms.add(jsonObj);
		RequestUtils.changeUser(requestCallBack,parms, CHANGEUSERINFO_CODE);
	}

	/**
	 * Reacts only to CHANGEUSERINFO_CODE; other request codes are ignored in both the success and
	 * failure paths.
	 */
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void requestSuccess(int requestCode, Object result) {
			switch (requestCode){
				case CHANGEUSERINFO_CODE:
					KQToast.makeText(context, "修改成功！").show();
					EventMessage e = new EventMessage();
					// Tag 19 is both set on the event and passed to refreshUserInfo so listeners
					// reload the user; close() then dismisses whatever loadingDialog holds.
					e.setTag(19);
					EventBusUtils.newInstance().refreshUserInfo(e, 19);
					close();
					break;
			}
		}

		@Override
		public void requestFiald(int requestCode, Object result) {
			switch (requestCode){
				case CHANGEUSERINFO_CODE:
					// A result that is not a RequestResult leaves res null and falls through to
					// the general failure toast.
					RequestResult res = null;
					try {
						res= (RequestResult) result;
					}catch (Exception e){
					}

					// Code 403 gets the once-only message; every other failure gets the general
					// one, and the dialog closes in both cases.
					if (res!=null && res.getCode()== 403)
						KQToast.makeText(context, "用户名只能修改一次！").show();
					else
						KQToast.makeText(context, "修改失败！").show();
					close();
					break;
			}
		}
	};

}
