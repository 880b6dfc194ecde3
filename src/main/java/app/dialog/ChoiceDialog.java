/*
 * Builds the choice dialog from the handler's report items. onCreate sets the layout, wires both
 * buttons to onClick, and shows a single-choice list only when there is more than one item.
 * Clicking a row recolours the rows and stores selectedPosition, which onClick later reads to pick
 * the item. The amount comes from the input field unless its container is hidden. The items are
 * fetched once, in the constructor, so the list shows the handler's state at that moment.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import common.ChoiceItem;
import common.ChoiceOption;
import core.ChoiceHandler;
import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import util.AppUtils;

/**
 * Dialog for choosing one of the handler's items and an optional amount. Both buttons close it
 * (confirm only once an item is chosen), and only confirm reports to the handler.
 */
public class ChoiceDialog extends Dialog implements View.OnClickListener  {
	
	/**
	 * -1 means no row has been clicked yet. onClick then gets null from getItemAtPosition and
	 * shows a toast instead of confirming.
	 */
	int selectedPosition = -1;
	
	/**
	 * When true, onCreate hides the amount container, so onClick passes a null amount to the
	 * handler.
	 */
	Boolean fixedFlag = false;
	
	List<ChoiceItem> items;
	
	ChoiceHandler handler;
	
	ChoiceAdapter adapter;
	
	LinearLayout listContainer;
	
	Button confirmButton;
	
	Button cancelButton;
	
	ChoiceOption[] options;
	
	ListView listView;
	
	EditText inputField;

	public ChoiceDialog(Context context, ChoiceHandler handler, ChoiceOption... options) {
		super(context);
		
		this.handler = handler;
		// Fetched before onCreate runs; both the adapter and the single-item path in onClick read
		// this same list.
		this.items = handler.findReports();
		this.options = options;
	}
	
	public ChoiceDialog(Context context, ChoiceHandler handler, Boolean fixedFlag, ChoiceOption... options) {
		this(context, handler, options);
		this.fixedFlag = fixedFlag;
	}
	
	private ChoiceAdapter createAdapter() {
		
		adapter = new ChoiceAdapter(getContext());
		
		for (ChoiceItem item : items) {
			adapter.addItem(item);
		}
		
		return adapter;
	}
	
	private void fitDialogWidth() {
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The current window attributes are copied first so that only the width changes; a fresh
		// LayoutParams on its own would reset the other attributes.
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		this.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == ViewIds.confirm) {

			ChoiceItem item;
			
			// The list is visible only when onCreate found more than one item.
			if (listView.getVisibility() == View.VISIBLE) {
				item = (ChoiceItem) listView.getItemAtPosition(selectedPosition);
			} else {
				// When only one item available
				item = items.get(0);
			}
			
			Integer amount = null;
			
			if (listContainer.getVisibility() == View.VISIBLE) {

				try {
					amount = Integer.parseInt(
							inputField.getText().toString());
				} catch (NumberFormatException e) {
					// Text that is not an integer, such as "abc", falls back to an amount of 1.
					amount = 1;
				}
			}
			
			// Returning here skips dismiss, so the dialog stays open for the user to pick a row.
			if (item == null) {
				AppUtils.showToast(getContext(), getContext().getString(StringIds.noSelection));
				return;
			}
			
			handler.handleChoice(amount, item, options);
		} 
			
		// Cancel, and confirm with an item, reach this line and close the dialog.
		this.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.choiceDialog);
		
		confirmButton = (Button) this.findViewById(ViewIds.confirm);
		confirmButton.setOnClickListener(this);
		
		cancelButton = (Button) this.findViewById(ViewIds.cancel);
        cancelButton.setOnClickListener(this);
        
        listView = (ListView) this.findViewById(ViewIds.list);
        listContainer = (LinearLayout) this.findViewById(ViewIds.listContainer);
        
        fitDialogWidth();
        
        AppUtils.applyDialogStyle(this.getWindow());
        
        inputField = (EditText) this.findViewById(ViewIds.input);
        
        // With one item the list is hidden, and onClick uses items.get(0) directly.
        if (items.size() > 1) {
        	
        	listView.setDivider(null);
        	listView.setDividerHeight(0);
        	listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        	
        	listView.setAdapter(createAdapter());
        	 
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		
        		// Highlights the clicked row and resets the background of the others
        		@Override
        		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        			
        			View itemBackground = v.findViewById(ViewIds.itemBackground);
        			
        			itemBackground.setBackgroundColor(
        					getContext().getResources().getColor(ColorIds.selected));
        			
        			for (int i = 0; i < listView.getCount(); i++) {
        				
        				if (i != position) {
        					
        					// getChildAt counts only the visible rows, so the adapter position is
        					// shifted: with first visible position 5, position 7 maps to child 2.
        					View child = adapterView.getChildAt(i - adapterView.getFirstVisiblePosition());
        					
        					// Rows outside the visible area have no child view
        					if (child == null) {
        						continue;
        					}
        					
        					child.
        						findViewById(ViewIds.itemBackground).
        						setBackgroundColor(getContext().getResources().
        								getColor(ColorIds.unselected));
        				}
        			}
        			
        			selectedPosition = position;
        		}
        	});
        	
        } else {
        	listView.setVisibility(View.GONE);
        }
        
        if (fixedFlag) {
        	listContainer.setVisibility(View.GONE);
        }
	}
}
