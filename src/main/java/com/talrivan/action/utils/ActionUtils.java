/*
 * Static UI helpers for the chat and story screens: preview text for a message, colored chat text
 * split at corner-bracket segments, keyboard control, a share dialog, a user info dialog driven by
 * a follow-status request, saving a bitmap to the gallery and decoding a resource bitmap with less
 * memory. The search-mode pair is the exception: it runs on an instance, and enterSearchMode
 * stores the root view and context that exitSearchMode later reads. enterSearchMode slides the
 * root view up and opens the search dialog when the slide ends. Dismissing that dialog calls
 * exitSearchMode, which slides the view back.
 */
package com.talrivan.action.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.ActionTextModel;
import com.talrivan.action.widget.dialog.ActionShareDialog;
import com.talrivan.action.widget.dialog.SearchNewDialog;
import com.talrivan.action.widget.dialog.UserInfoDialog;
import com.talrivan.message.db.ActionMessage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtils {

    /**
     * Only constructs an ActionShareDialog with the context; nothing else is done with the
     * instance.
     */
    public static void showShare(Context mContext) {
        new ActionShareDialog(mContext);
    }

    /**
     * Returns preview text for a chat list: null maps to history_non, and voice, video, image and
     * drama messages map to their own strings. A system message returns its body. Text messages
     * and any other type keep history_non.
     */
    public static String getMessageDigest(ActionMessage message, Context context) {

        String digest = context.getString(R.string.history_non);
        if (message == null) {
            digest = context.getString(R.string.history_non);
        } else if (message.getType() != ActionMessage.Type.TXT) {
            if (message.getType() == ActionMessage.Type.VOICE) {
                digest = context.getString(R.string.history_voice);
            } else if (message.getType() == ActionMessage.Type.VIDEO) {
                digest = context.getString(R.string.history_video);
            } else if (message.getType() == ActionMessage.Type.IMAGE) {
                digest = context.getString(R.string.history_image);
            } else if (message.getType() == ActionMessage.Type.DRAMA) {
                digest = context.getString(R.string.drama);
            } else if (message.getType() == ActionMessage.Type.SYSTEM) {
                digest = message.getMsgbody();
            }
        }

        return digest;
    }

    /**
     * Splits txt into segments at the corner brackets U+3010 and U+3011, keeping their order: each
     * bracketed run becomes a type 2 model and the text around it type 1. Example: "ab【x】c" gives
     * "ab" (type 1), "【x】" (type 2) and "c" (type 1), joined as "ab\n【x】\nc". Plain text is white,
     * except in a received actor message, where it is black. Bracketed text uses the dark theme
     * color, or dark gray for ME and for received actor messages. txt must not be null.
     */
    public static SpannableStringBuilder getChatMessage(Context context, String txt, ActionMessage.Direct direct,
                                                        ActionMessage.WhoSpeak whoSpeak) {
        List<ActionTextModel> list = new ArrayList<ActionTextModel>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < txt.length(); i++) {
            String c = String.valueOf(txt.charAt(i));
            stringBuilder.append(c);
            if (c.equals("\u3011")) {
                // indexOf finds the first opening bracket in the buffer, so "【a【b】" becomes one
                // type 2 segment. A closing bracket with no opening one before it leaves the
                // buffer as is, and the scan goes on.
                int start = stringBuilder.indexOf("\u3010");
                if (start > -1) {
                    // start 0 means the buffer holds only the bracketed run, so no type 1 segment
                    // is made before it.
                    if (start == 0) {
                        ActionTextModel model = new ActionTextModel(context, 2, stringBuilder.toString());
                        list.add(model);
                        stringBuilder.delete(0, stringBuilder.length());
                    } else {
                        ActionTextModel model = new ActionTextModel(context, 1, stringBuilder.substring(0, start));
                        list.add(model);
                        ActionTextModel model1 = new ActionTextModel(context, 2, stringBuilder.substring(start,
                                stringBuilder.length()));
                        list.add(model1);
                        stringBuilder.delete(0, stringBuilder.length());
                    }
                }
            }

        }

        // Text after the last closing bracket, including an opening bracket that was never closed,
        // becomes a final type 1 segment.
        if (stringBuilder.length() > 0) {
            ActionTextModel model = new ActionTextModel(context, 1, stringBuilder.toString());
            list.add(model);
        }

        SpannableStringBuilder sp = new SpannableStringBuilder();
        int segmentIndex = 0;
        for (ActionTextModel textModel : list) {
            SpannableString sb = new SpannableString(textModel.getSpannable());
            if (textModel.getType() == 1) {
                int color = context.getResources().getColor(R.color.color_white);
                if (whoSpeak == ActionMessage.WhoSpeak.ME) {
                    color = context.getResources().getColor(R.color.color_white);
                } else if (whoSpeak == ActionMessage.WhoSpeak.ACTOR && direct == ActionMessage.Direct.RECEIVE) {
                    color = context.getResources().getColor(R.color.font_color_black);
                }
                // The span covers getTxt().length() characters of the text from getSpannable(), so
                // the two lengths must agree for the span to fit.
                sb.setSpan(new ForegroundColorSpan(color), 0, textModel.getTxt().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.append(sb);
                // Segments are joined with "\n" between them but not after the last; segmentIndex is
                // the segment's index.
                if (segmentIndex != list.size() - 1) {
                    sp.append(new SpannableString("\n"));
                }
            } else {
                int color = context.getResources().getColor(R.color.font_color_theme_dark);
                if (whoSpeak == ActionMessage.WhoSpeak.ME) {
                    color = context.getResources().getColor(R.color.font_color_gray_dark);
                } else if (whoSpeak == ActionMessage.WhoSpeak.ACTOR && direct == ActionMessage.Direct.RECEIVE) {
                    color = context.getResources().getColor(R.color.font_color_gray_dark);
                }
                sb.setSpan(new ForegroundColorSpan(color), 0, textModel.getTxt().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.append(sb);
                if (segmentIndex != list.size() - 1) {
                    sp.append(new SpannableString("\n"));
                }
            }
            segmentIndex++;
        }
        return sp;
    }

    public static void showKeyBoard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyBoard(Context context, View v) {
        // Any Throwable, such as one from a null view, is only printed, so callers never learn
        // that the keyboard stayed up.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // 进入搜索模式
    private ViewGroup m_root_view;
    /**
     * m_root_view and mContext are written by enterSearchMode and read by exitSearchMode; before
     * the first enter, m_root_view is null and exit does nothing.
     */
    private Context mContext;

    public void enterSearchMode(final ViewGroup root_view, final Context context) {
        enterSearchMode(root_view, context, 0);
    }

    public void enterSearchMode(final ViewGroup root_view, final Context context, final int userid) {
        MobclickAgent.onEvent(context, "click_search");
        m_root_view = root_view;
        mContext = context;
        // Slides the root view up by the height_l dimension over 200 ms at constant speed.
        // setFillAfter keeps it at the raised position after the animation ends instead of
        // snapping back.
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -context.getResources().getDimension(
                R.dimen.height_l));
        translate.setFillAfter(true);
        translate.setDuration(200);

        LinearInterpolator lin = new LinearInterpolator();
        translate.setInterpolator(lin);
        root_view.startAnimation(translate);
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The search dialog is built only once the slide has finished, and its dismissal
                // undoes the slide through exitSearchMode on this same instance.
                SearchNewDialog searchDialog = new SearchNewDialog(context, SearchNewDialog.TYPE_STORY);
                searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The cast requires the context given to enterSearchMode to be an
                        // Activity.
                        exitSearchMode((Activity) context);
                    }
                });
                searchDialog.setUserId(userid);
            }
        });
    }

    public void exitSearchMode(final Activity activity) {
        if (m_root_view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
            TranslateAnimation translate = new TranslateAnimation(0, 0, -mContext.getResources().getDimension(
                    R.dimen.height_l), 0);
            translate.setFillAfter(true);
            // The slide back waits 200 ms, then runs 200 ms from -height_l to 0, so the view is
            // back in place about 400 ms after the call.
            translate.setStartOffset(200);
            translate.setDuration(200);
            LinearInterpolator lin = new LinearInterpolator();
            translate.setInterpolator(lin);
            m_root_view.startAnimation(translate);
        }
    }

    /**
     * Fetches whether the current user follows uid and, when the reply arrives, shows a dialog
     * with the avatar, nickname and ID. The left button invites uid to act: it is refused for
     * one's own id, and otherwise closes this activity and opens DramaLibraryActivity with userid
     * and post set. The right button unfollows when isfocus is 1 and follows otherwise; following
     * one's own id is refused.
     */
    public static void showUserInfoDialog(final Activity activity, final int uid, final String nickname, final String avator) {
        ActionApi.isFocus(uid, new AsynHttpHandler() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onCallBackOb(JSONObject object) {
                // The reply may arrive after the activity was closed, and in that case no dialog
                // is built.
                if (activity != null && !activity.isFinishing()) {
                    int focus = 0;
                    try {
                        // A reply without isfocus leaves focus at 0, so the dialog offers to
                        // follow.
                        focus = object.getInt("isfocus");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserInfoDialog dialog = new UserInfoDialog(activity);
                    dialog.show();
                    dialog.setAvatarCircleImageView(avator);
                    dialog.setUsernameTextView(nickname);
                    dialog.setIdTextView("ID: " + uid);
                    dialog.setLeftTextView(activity.getString(R.string.invite_acplay), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uid == ActionUserInfoDb.getInstance().getUserId()) {
                                Toast.makeText(activity, R.string.dont_act_with_yourself, Toast.LENGTH_SHORT).show();
                            } else {
                                activity.finish();
                                Intent intent = new Intent(activity, DramaLibraryActivity.class);
                                intent.putExtra("userid", uid);
                                intent.putExtra("post", true);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    if (focus == 1) {
                        dialog.setRightTextView(activity.getString(R.string.cancel_focus), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // joinOrCancelFocus is given no callback here, so the toast
                                // appears as soon as the request is made; -1 is passed to cancel
                                // and 1 to follow.
                                ActionApi.joinOrCancelFocus(-1, uid);
                                Toast.makeText(activity, R.string.cancel_focus_succeeded, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        dialog.setRightTextView(activity.getString(R.string.focus_to_her), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (uid == ActionUserInfoDb.getInstance().getUserId()) {
                                    Toast.makeText(activity, R.string.dont_focus_with_yourself, Toast.LENGTH_SHORT).show();
                                } else {
                                    ActionApi.joinOrCancelFocus(1, uid);
                                    Toast.makeText(activity, R.string.join_focus_succeeded, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }

            // On failure nothing is shown.
            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the image folder, named by the current time in
     * milliseconds. It then asks the media scanner to index the file so galleries list it. A failed
     * write only shows the save error.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        String filePath = PathUtil.getFolderImage();
        // The name is the current time in milliseconds, so two saves in the same millisecond write
        // the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        // Without external storage, only a toast is shown and nothing is written.
        if (PathUtil.isExitsSdcard()) {
            File file = new File(filePath, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.save_error, Toast.LENGTH_SHORT).show();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // FileNotFoundException, the only checked failure of opening the stream, is
                    // caught above, so fos is already set when this branch runs.
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Toast.makeText(context, R.string.save_error, Toast.LENGTH_SHORT).show();
                return;
            }
            String path = file.getAbsolutePath();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            Toast.makeText(context, context.getString(R.string.save) + context.getString(R.string.success),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "存储卡不存在", Toast.LENGTH_SHORT).show();
        }
    }

    //以最省内存的方式读取本地资源的图片
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, instead of 4 for ARGB_8888: a 1000x1000
        // image takes about 2 MB rather than 4 MB.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null when the resource can't be decoded, and that null is passed
        // back to the caller.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
