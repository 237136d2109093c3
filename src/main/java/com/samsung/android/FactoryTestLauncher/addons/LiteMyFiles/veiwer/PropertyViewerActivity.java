/*
 * Lists the device's system properties, parsed from getprop output. The list can be filtered by
 * name, and single values can be changed with setprop. Every reload reruns getprop: at start, on
 * the refresh button, on closing the search, on submitting a query and after a setprop or cancel.
 * The adapter keeps the list it was last given, and item clicks index that same list by position,
 * so a clicked entry matches the drawn row. A tap opens the edit dialog only when
 * Config.isSuperMode() returns true; otherwise a toast is shown.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.Shell.Shell;
import com.samsung.android.FactoryTestLauncher.addons.Shell.ShellForMyFiles;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class PropertyViewerActivity extends Activity{
	private final String CLASS_NAME = "PropertyViewerActivity";

	private ListView mLvPropertyViewer;
	/**
	 * Holds the list currently shown; setPropertyToListView swaps in a new list and redraws.
	 */
	private PropertyViewerAdapter mPropertyViewerAdapter;
	private SearchView mSvSearch;
	private Button mBtnRefresh;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfiles_property_viewer);
		FTLUtil.log_d(CLASS_NAME, "onCreate", "");
		init();
	}
	
	public void init(){
		FTLUtil.log_d(CLASS_NAME, "init", "");
		
		mPropertyViewerAdapter = new PropertyViewerAdapter(this, getProperties());
		mLvPropertyViewer = (ListView)findViewById(R.id.lv_myfiles_propertyviewer_listview);
		mLvPropertyViewer.setAdapter(mPropertyViewerAdapter);
		mLvPropertyViewer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is read back from the adapter so that the clicked position matches the
				// row that was drawn.
				final ArrayList<FTLProperty> arrProperties = mPropertyViewerAdapter.getPropertiesList();
				FTLUtil.log_d(CLASS_NAME, "onItemClick", position + ", name : " + arrProperties.get(position).getName()
						+ ", value : " + arrProperties.get(position).getValue());
				if(Config.isSuperMode()){
					showSetpropDialog(arrProperties.get(position).getName(), arrProperties.get(position).getValue());
				}else{
					Toast.makeText(PropertyViewerActivity.this, "don't have permission to set prop\n(only can eng)", 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mSvSearch = (SearchView)findViewById(R.id.sv_myflies_propertyviewer_search);
		mSvSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			public boolean onQueryTextSubmit(String query) {
				FTLUtil.log_d(CLASS_NAME, "onQueryTextSubmit", query);
				setPropertyToListView(getSearchedProperties(query));
				// Returning false lets the SearchView also run its default submit handling after
				// the list has been filtered.
				return false;
			}
			
			// Typing alone does not filter; the list changes only when a query is submitted.
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		
		// Closing the search restores the full, freshly read list.
		mSvSearch.setOnCloseListener(new SearchView.OnCloseListener() {
			
			public boolean onClose() {
				setPropertyToListView(getProperties());
				return false;
			}
		});
		
		mBtnRefresh = (Button)findViewById(R.id.btn_myfiles_propertyviewer_refresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				FTLUtil.log_d(CLASS_NAME, "onClick", "refresh");
				// Refresh clears the query text without submitting it and reloads every property.
				initSeaerchView();
			}
		});
	}
	
	public void setPropertyToListView(ArrayList<FTLProperty> arrProperties){
		FTLUtil.log_d(CLASS_NAME, "setPropertyToListView", "");
		mPropertyViewerAdapter.setPropertiesList(arrProperties);
	}
	
	/**
	 * Starts from a fresh getprop list and removes each entry whose name lacks the query as a
	 * case-sensitive substring. After a removal, i is stepped back because the next entry shifts
	 * into slot i. An empty query keeps every entry, since every string contains "".
	 */
	public ArrayList<FTLProperty> getSearchedProperties(String query){
		FTLUtil.log_d(CLASS_NAME, "getSearchedProperties", query);
		ArrayList<FTLProperty> arrProperties = getProperties();
		for(int i = 0 ; i < arrProperties.size() ; i++){
			if(!arrProperties.get(i).getName().contains(query)){
				arrProperties.remove(i);
				i--;
			}
		}
		return arrProperties;
	}
	
	public void initSeaerchView(){
		mSvSearch.setQuery("", false);
		setPropertyToListView(getProperties());
	}
	
	/**
	 * Each getprop line is split at its first "]:". For a line "[a.b]: [1]" the name is the text
	 * up to and including "]", which is "[a.b]". The value is everything after "]:", which is "
	 * [1]". FTLProperty then strips the brackets, leaving "a.b" and " 1" with the leading space
	 * kept.
	 */
	public ArrayList<FTLProperty> getProperties(){
		FTLUtil.log_d(CLASS_NAME, "getProperties", "");
		ArrayList<FTLProperty> arrProperties = new ArrayList<FTLProperty>();
		String[] strResults = Shell.getInstance().shell("getprop");
		String tmpPropName;
		String tmpPropValue;
		
		for(int i = 0 ; i < strResults.length ; i++){
			tmpPropName = strResults[i].substring(0, strResults[i].indexOf("]:") + 1); 
			tmpPropValue = strResults[i].substring(strResults[i].indexOf("]:") + 2);
			arrProperties.add(new FTLProperty(tmpPropName, tmpPropValue));
		}
		return arrProperties;
	}
	
	/**
	 * The dialog's own views carry the name and the edited value, so OK reads them back from the
	 * inflated layout rather than from the arguments.
	 */
	public void showSetpropDialog(String strPropName, String strPropValue){
		FTLUtil.log_d(CLASS_NAME, "showSetpropDialog","");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("set property");
		final View vSetpropDialog = getLayoutInflater().inflate(R.layout.myfiles_property_setprop_dialog, null);
		alertDialogBuilder.setView(vSetpropDialog);
		
		((TextView)vSetpropDialog.findViewById(R.id.tv_myflies_setpropdialog_prop)).setText(strPropName);
		((EditText)vSetpropDialog.findViewById(R.id.et_myflies_setpropdialog_input)).setText(strPropValue);
		
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String strPropName = ((TextView)vSetpropDialog.findViewById(R.id.tv_myflies_setpropdialog_prop)).getText().toString();
				String strPropValue = ((EditText)vSetpropDialog.findViewById(R.id.et_myflies_setpropdialog_input)).getText().toString();
				FTLUtil.log_d(CLASS_NAME, "showSetpropDialog$onClick", "setprop " + strPropName + " " + strPropValue);
				// After the setprop, the list is reread and filtered with the query still in the
				// search box, so a changed value shows up without losing the filter.
				Shell.getInstance().shell("setprop " + ShellForMyFiles.quote(strPropName) + " " + ShellForMyFiles.quote(strPropValue));
				setPropertyToListView(getSearchedProperties(mSvSearch.getQuery().toString()));
			}
		});
		
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel clears the search and reloads the full list, unlike OK, which keeps the
				// current filter.
				initSeaerchView();
			}
		});
		
		alertDialogBuilder.show();
	}
	
	/**
	 * Adapter over the list it is given, kept as the same reference; each row shows one property's
	 * name and value.
	 */
	private class PropertyViewerAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<FTLProperty> mArrProperties;
		
		public PropertyViewerAdapter(Context context, final ArrayList<FTLProperty> arrProperties){
			mContext = context;
			setPropertiesList(arrProperties);
		}
		
		public void setPropertiesList(ArrayList<FTLProperty> arrProperties){
			FTLUtil.log_d(CLASS_NAME, "setPropertiesList", "");
			mArrProperties = arrProperties;
			notifyDataSetChanged();
		}
		
		public ArrayList getPropertiesList(){
			return mArrProperties;
		}
		
		public int getCount() {
			return mArrProperties.size();
		}

		public Object getItem(int position) {
			return mArrProperties.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vProperties = convertView;
			// A recycled row view is reused as it is; a new row is inflated only when none is
			// passed in.
			if(vProperties == null){
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vProperties = layoutInflater.inflate(R.layout.myfiles_property_item, null);
			}
			
			FTLProperty ftlProperty = mArrProperties.get(position);
			TextView textView;
			textView = (TextView)vProperties.findViewById(R.id.tv_myfiles_propertyviewer_property_name);
			textView.setText(ftlProperty.getName());
			textView = (TextView)vProperties.findViewById(R.id.tv_myfiles_propertyviewer_property_value);
			textView.setText(ftlProperty.getValue());
			
			return vProperties;
		}
	}
	
	/**
	 * Holds one property with every "[" and "]" removed from both name and value, including any
	 * brackets that were part of the value itself.
	 */
	private class FTLProperty{
		private String mStrPropertyName;
		private String mStrPropertyValue;
		
		public FTLProperty(final String strName, final String strValue){
			FTLUtil.log_d(CLASS_NAME, "FTLProperty", "prop : " + strName + ", value : " + strValue);
			mStrPropertyName = strName.replaceAll("\\[", "").replaceAll("]", "");
			mStrPropertyValue = strValue.replaceAll("\\[", "").replaceAll("]", "");
			FTLUtil.log_d(CLASS_NAME, "FTLProperty", "prop : " + mStrPropertyName + ", value : " + mStrPropertyValue);
		}
		
		public String getName(){
			return mStrPropertyName;
		}
		
		public String getValue(){
			return mStrPropertyValue;
		}
	}
}
