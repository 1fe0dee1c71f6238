package com.drabeto.fake.call.library;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R;

import java.util.ArrayList;

/**
 * Shows each recording by name, with an icon marking bundled assets.
 */
public class PlaybacksListAdapter extends ArrayAdapter<RecordingDbObject> {
	  private Activity activity;
	    /**
	     * The same list the activity clears and refills, so changes made there appear here.
	     */
	    private ArrayList<RecordingDbObject> data;
	    private LayoutInflater mInflater;	    
	    
	    public PlaybacksListAdapter(Activity activity, ArrayList<RecordingDbObject> data) {
	    	super(activity, android.R.layout.simple_list_item_1, data);      
	        this.activity = activity;
	        this.data = data;	        
	        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }	 
	    	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        //this holds the data for our view
	        RecordingDbObject currentRecObj = data.get(position);
	    
	        //view holder pattern, avoids repeated findViewById calls	        
	        ViewHolder holder;
	        
	        // Rows are recycled; a new row is inflated only when there is none to reuse, and its
	        // views are cached in the tag.
	        if (convertView == null) {
    	        //create our layout from the XML file, and use our viewholder to hold this data, then set that as the tag for the row
    	        convertView = mInflater.inflate(R.layout.playback_list_item, parent, false);
    	        holder = new ViewHolder();

	            holder.playbackImageView = (ImageView) convertView.findViewById(R.id.playback_iv);
	            holder.playbackTextView = (TextView) convertView.findViewById(R.id.playback_tv);
	            
	            convertView.setTag(holder);
	        }
	        
	        //set our values into the textview in the viewholder	        
	        holder = (ViewHolder) convertView.getTag();
	        
	        // Reset on every call, because a recycled row may still show the asset icon from the
	        // recording it showed before.
	        holder.playbackImageView.setVisibility(View.GONE);
	        if (currentRecObj.getIsAsset() != null && currentRecObj.getIsAsset().equals("t")){
	        	holder.playbackImageView.setVisibility(View.VISIBLE);
	        }
	        
	        holder.playbackTextView.setText(currentRecObj.getDescription());	        
	        
	        return convertView;
	    }
	 
	    static class ViewHolder {
	        public ImageView playbackImageView;
	        public TextView playbackTextView;
	    }	    
}
