/*
 * Lists products from GoodsDao search results page by page and opens an ItemPreviewDialog for a
 * tapped row, without the screen-closing behaviour that the camera mode adds.
 */
package app.products;

import android.app.Dialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import app.dao.GoodsDao;
import app.model.Product;
import app.warehouse.SearchListFragment;

public class ListFragment extends SearchListFragment {

    @Override
    public List<Product> loadItems(String query, int page) {
        List<Product> items = new GoodsDao(rootView.getContext()).search(query, page);
        // If the fragment's view was destroyed while the search ran, null is returned instead of
        // the loaded items.
        return getView() == null ? null : items;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Unlike the camera mode, the base class handles the menu before this list menu is
        // inflated.
        inflater.inflate(com.calbemex.activity.R.menu.menu_przegladaj_list, menu);
    }

    @Override
    public Boolean allowsAddWhenEmpty() {
        return Boolean.FALSE;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        return  new ItemClickHandler();
    }

    public class ItemClickHandler implements AdapterView.OnItemClickListener, View.OnClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Entries from this list are cast to Product, so the adapter has to hold Product
            // items.
            Product item = (Product) listView.getItemAtPosition(position);
            Dialog previewDialog = new ItemPreviewDialog(rootView.getContext(), item);
            previewDialog.show();
        }

        @Override
        public void onClick(View view) {

        }
    }
}
