/*
 * Database record, stored through SugarRecord, for one playback: its path, display name, creation
 * time and whether it is a bundled asset. ManagePlaybacks saves, lists, sorts and deletes these
 * rows.
 */
package com.drabeto.fake.call.library;

import android.content.Context;

import com.orm.SugarRecord;

public class RecordingDbObject extends SugarRecord<RecordingDbObject>	{
   private String path;
   private String description;
   private String timeAsLong;
   /**
    * "t" marks a bundled asset whose path is an asset name opened through getAssets; any other
    * value, including null, means a file path on storage.
    */
   private String isAsset;

   public RecordingDbObject(Context context){
	   super(context);
   }

   public RecordingDbObject(Context context, String path, String description, String timeAsLong, String isAsset){
      super(context);
      this.path = path;
      this.description = description;
      this.timeAsLong = timeAsLong;
      this.isAsset = isAsset;
   }
   
   public String getTimeAsLong()	{
	   return timeAsLong;
   }
   
   public void setTimeAsLong(String timeAsLong)	{
	   this.timeAsLong = timeAsLong;
   }
   
   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getIsAsset() {
	   return isAsset;
   }

   public void setIsAsset(String isAsset) {
	   this.isAsset = isAsset;
   }
}
