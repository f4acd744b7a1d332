package solvinix.com.inter;

import android.view.View;
import android.widget.AdapterView;

import solvinix.com.pojo.general.KeyValueType;

/**
 * Item click callback for list selectors. The tag tells one selector from another.
 */
public interface IOnListSelectorListener {

    /**
     * 类别项点击事件.
     *
     * @param key       被点击的类别.
     * @param tag       tag.
     * @param parent    parent.
     * @param view      view.
     * @param position  position.
     * @param id        id.
     */
    void onItemClick(KeyValueType key, int tag, AdapterView parent, View view, int position, long id);
}
