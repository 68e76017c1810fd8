/* Stand-in (stubs/) for the host phone app's page library: a page whose content is a list of ListItems. */
package tcs;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uilib.components.list.ListAdapter;
import uilib.frame.BasePage;

public class BaseListPage extends BasePage {
    private ListView listView;
    private ListAdapter adapter;

    public BaseListPage(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        listView = new ListView(mContext);
        adapter = new ListAdapter(mContext, new ArrayList<ListItem>(), null);
        listView.setAdapter(adapter);
        return listView;
    }

    public void setListData(View header, List<? extends ListItem> items) {
        if (header != null) {
            listView.addHeaderView(header);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }
}
