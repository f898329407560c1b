/*
 * Builds a feedback form with a 120-character text box, two contact fields and a grid of picked
 * pictures, and submits it through a message handler. A submit click fills uploadFiles from
 * PictureHelper and posts message 34. Handling 34 calls uploadFeedback, which sends the form and
 * posts the server reply as message 51. Handling 51 ends the loading state, shows the reply's msg
 * and, on code "0", clears the form. imagePaths feeds the grid and counter, while PictureHelper's
 * stored pictures are what get uploaded; reset, an emptied grid and destruction clear them
 * together.
 */
package com.ixneren.reader.ui.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixneren.reader.picture.NonScrollGridView;
import com.ixneren.reader.picture.PictureHelper;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.OperPictureActivity;
import com.ixneren.reader.ui.adapter.PictureGridAdapter;
import com.ixneren.reader.ui.util.BaseHandler;
import com.ixneren.reader.ui.view.MyLinearLayout;
import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {
    private View rootView;
    private NonScrollGridView imageGridView;
    Button submitButton;
    private EditText contentEdit;
    TextView countText;
    private TextView pictureCountText;
    private EditText phoneEdit;
    private EditText qqEdit;
    private MyLinearLayout helpLayout;
    private ScrollView scrollView;
    /**
     * Paths of picked pictures, kept free of duplicates by handlePickResult. Its size drives the
     * picture counter.
     */
    private List<String> imagePaths;
    private PictureGridAdapter imageAdapter;
    /**
     * Shared with SubmitClickListener, which posts message 34 through it; uploadFeedback posts
     * message 51 back through it.
     */
    FeedbackHandler handler;
    /**
     * Snapshot of PictureHelper.getPicturePaths() taken on each submit click. It is null until the
     * first click and is dropped, when non-empty, on reset or when the grid empties.
     */
    List<String> uploadFiles;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so initViews, the handler and the
        // listeners are set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_feedback_native, null);

            initViews();
        }
        return rootView;
    }

    private void initViews() {
        handler = new FeedbackHandler(this);
        imagePaths = new ArrayList<>();

        imageGridView = (NonScrollGridView) rootView.findViewById(R.id.gridview);
        submitButton = (Button) rootView.findViewById(R.id.help_submit_button);
        contentEdit = (EditText) rootView.findViewById(R.id.edit_content);
        countText = (TextView) rootView.findViewById(R.id.txt_num);
        pictureCountText = (TextView) rootView.findViewById(R.id.txt_picture_num);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone_number);
        qqEdit = (EditText) rootView.findViewById(R.id.edit_qq_number);
        scrollView = (ScrollView) rootView.findViewById(R.id.help_sv);

        helpLayout = (MyLinearLayout) rootView.findViewById(R.id.help_my_llyt);
        helpLayout.setEditText(contentEdit);
        helpLayout.setParentScrollview(scrollView);
        // Starting counter values match an empty form: 120 characters left and 0 pictures.
        countText.setText(getActivity().getResources().getString(R.string.txt_help_input_num, "120"));
        pictureCountText.setText(getActivity().getResources().getString(R.string.txt_help_input_picture_num, "0"));
        imageAdapter = new PictureGridAdapter(getActivity(), imagePaths);
        imageGridView.setAdapter(imageAdapter);

        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new SubmitClickListener(this));

        contentEdit.addTextChangedListener(new ContentWatcher(this));
    }

    /**
     * 刷新图片列表
     */
    public void refreshPictures() {
        if (imageGridView == null || imageAdapter == null) {
            return;
        }
        imageGridView.setAdapter(imageAdapter);
        pictureCountText.setText(getActivity().getString(R.string.txt_help_input_picture_num, "" + imagePaths.size()));
        imageAdapter.notifyDataSetChanged();

        // With no pictures left, PictureHelper's stored pictures and the last upload snapshot are
        // discarded too, so the next submit starts from an empty picture set.
        if (imagePaths != null && imagePaths.size() == 0) {
            PictureHelper.clearPictures();
            if (uploadFiles != null && !uploadFiles.isEmpty()) {
                uploadFiles.clear();
                uploadFiles = null;
            }
        }
    }

    /**
     * 处理返回结果信息
     */
    private void handleResultMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Reply to an upload, so the loading state started by SubmitClickListener ends here
            // whatever the outcome. The host activity must implement LoadingCapable and, for a
            // success, be a HelpCenterActivity, or the casts throw.
            case 51:
                ((LoadingCapable) getActivity()).dismissLoading();
                Bundle bundle = msg.peekData();
                if (bundle != null) {
                    if (!TextUtils.isEmpty(bundle.getString("code"))) {
                        // Only code "0" counts as success. Any other code keeps the form filled so
                        // the user can retry, while the server's msg is still shown below.
                        if (bundle.getString("code").equals("0")) {
                            resetForm();

                            ((HelpCenterActivity) getActivity()).onFeedbackSubmitted();
                        }
                    }

                    if (!TextUtils.isEmpty(bundle.getString("msg"))) {
                        ToastUtils.show(bundle.getString("msg"));
                    }
                } else {
                    // A message with no data comes from an unparsable reply, so a fixed failure
                    // toast is shown instead of a server message.
                    ToastUtils.show("反馈失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理提交任务信息
     */
    private void handleSubmitMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Message 34 is posted by SubmitClickListener, and the upload runs synchronously on
            // whatever thread dispatches this message.
            case 34:
                uploadFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * 上传反馈信息
     */
    private void uploadFeedback() {
        try {
            // On a parsable reply, the server's code and msg are posted back as message 51. A
            // non-JSON reply posts 51 without data (a failed submission); an empty one posts nothing.
            String result = PictureHelper.submitFeedback(
                    uploadFiles,
                    contentEdit.getText().toString(),
                    phoneEdit.getText().toString(),
                    qqEdit.getText().toString());
            if (!TextUtils.isEmpty(result)) {
                LogUtils.debug("feedback_dev", "上传图文结果>>>>>>>>>>>>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        if (handler != null) {
                            Message message = Message.obtain();
                            Bundle data = new Bundle();
                            // optString yields an empty string for a missing key, so
                            // handleResultMessage then treats the reply as neither a success nor
                            // carrying a message.
                            data.putString("code", jsonObject.optString("code"));
                            data.putString("msg", jsonObject.optString("msg"));
                            message.setData(data);
                            message.what = 51;
                            handler.sendMessage(message);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendWhat(51);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendWhat(51);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理图片选择结果
     * 获得图片路劲，保存到imagePaths,更新适配器
     */
    public void handlePickResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks and results that carry no content URI.
        if (data == null || data.getData() == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case OperPictureActivity.REQUEST_TAKE_PHOTO:
            case OperPictureActivity.REQUEST_ALBUM:
                String photoPath = PictureHelper.getPicturePath(getActivity().getApplicationContext(), data.getData());
                // Duplicates are skipped. Picking the same picture twice leaves one entry and a
                // counter of 1, and the second pick triggers no refresh.
                if (imagePaths != null && !imagePaths.contains(photoPath)) {
                    imagePaths.add(photoPath);

                    refreshPictures();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 重置表单
     */
    private void resetForm() {
        if (imagePaths != null && !imagePaths.isEmpty()) {
            imagePaths.clear();
        }
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            uploadFiles.clear();
            uploadFiles = null;
        }
        qqEdit.setText("");
        phoneEdit.setText("");
        // Setting empty text fires ContentWatcher, which resets the counter to 120 and disables
        // submit.
        contentEdit.setText("");

        PictureHelper.clearPictures();

        // refreshPictures runs last so the grid and counter reflect the emptied list.
        refreshPictures();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment goes away, PictureHelper's stored pictures are cleared as they are on
        // reset. The local lists are released only when they hold entries.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            imagePaths.clear();
            imagePaths = null;
        }
        if (uploadFiles != null && !uploadFiles.isEmpty()) {
            uploadFiles.clear();
            uploadFiles = null;
        }
        PictureHelper.clearPictures();
    }

    /**
     * 处理器
     */
    public class FeedbackHandler extends BaseHandler {
        /**
         * A soft reference lets the fragment be collected while messages are queued. If it is
         * gone, or its activity is finishing, the message is dropped.
         */
        private SoftReference<FeedbackFragment> fragmentRef;

        public FeedbackHandler(FeedbackFragment fragment) {
            fragmentRef = new SoftReference<FeedbackFragment>(fragment);
        }

        @Override
        protected void dispatchResult(Message msg) {
            // dispatchResult runs on BaseHandler's worker thread: the views are refreshed on the main thread
            post(new Runnable() {
                @Override
                public void run() {
                    refreshPictures();
                }
            });

            // The picture refresh is posted before this check, so it runs even when the message is
            // dropped. refreshPictures returns early if the views were never built.
            FeedbackFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null || fragment.getActivity().isFinishing()) {
                return;
            }

            fragment.handleSubmitMessage(msg);
        }

        @Override
        protected void dispatchSubmit(Message msg) {
            // Messages handed to dispatchSubmit go to handleResultMessage, which handles reply 51.
            // The same dropping rules apply.
            FeedbackFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null || fragment.getActivity().isFinishing()) {
                return;
            }
            fragment.handleResultMessage(msg);
        }


    }
}
