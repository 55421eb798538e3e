package cn.telsarel.paipai.weibo;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 显示还能输入的字数（140字）
 */
class ContentTextWatcher implements TextWatcher
{
    final ShareActivity activity;

    ContentTextWatcher(ShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Goes negative past the limit, e.g. 150 characters shows -10. The length counts UTF-16
        // chars.
        int left = 140 - s.length();
        activity.infoView.setText(String.valueOf(left));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
