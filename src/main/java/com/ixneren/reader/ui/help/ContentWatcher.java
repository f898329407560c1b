/*
 * Caps the feedback text at 120 characters, shows how many remain in the fragment's counter, and
 * enables the submit button only while the text is non-empty.
 */
package com.ixneren.reader.ui.help;

import android.text.Editable;
import android.text.TextWatcher;

import com.yqxsdq.siglebook.R;

class ContentWatcher implements TextWatcher {
    final FeedbackFragment fragment;

    ContentWatcher(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // content is limited to 120 characters
        if (s.length() > 120) {
            // Deleting inside afterTextChanged fires this watcher again. The second pass sees
            // exactly 120 characters and deletes nothing, so it stops there. Pasting 130
            // characters leaves 120 and a remaining count of 0.
            s.delete(120, s.length());
        }

        int num = 120 - s.length();
        fragment.countText.setText(fragment.getActivity().getResources().getString(R.string.txt_help_input_num, String.valueOf(num)));

        if (s.length() > 0) {
            fragment.submitButton.setEnabled(true);
        } else {
            fragment.submitButton.setEnabled(false);
        }
    }
}
