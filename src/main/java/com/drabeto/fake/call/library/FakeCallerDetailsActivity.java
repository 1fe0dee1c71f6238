/*
 * Converts between numeric phone-type codes and English labels in both directions. The codes match
 * the ContactsContract Phone.TYPE_* values that ContactAccessorNewApi passes in.
 */
package com.drabeto.fake.call.library;

public class FakeCallerDetailsActivity {
	/**
	 * Codes with no case, such as 12, 16 or negative numbers, return "Unknown".
	 */
	public static String getStringForType(int t)
	{
		String type = "";
		switch(t)
		{
		case 0:
			type = "Custom";
			break;	
		case 1:
			type = "Home";
			break;
		case 2:
			type = "Mobile";
			break;
		case 3:
			type = "Work";
			break;
		case 4:
			type = "Fax Work";
			break;
		case 5:
			type = "Fax Home";
			break;
		case 6:
			type = "Pager";
			break;	
		case 7:
			type = "Other";
			break;	
		case 8:
			type = "Callback";
			break;
		case 9:
			type = "Car";
			break;
		case 10:
			type = "Company";
			break;	
		case 19:
			type = "Assistant";
			break;		
		case 11:
			type = "ISDN";
			break;
		case 13:
			type = "Other Fax";
			break;
		case 14:
			type = "Radio";
			break;	
		case 15:
			type = "Telex";
			break;			
		default:
			type = "Unknown";
		}
		return type;
	}

	/**
	 * Inverse of getStringForType using case-sensitive equals. Null, "Other", "Unknown" or any
	 * unmatched text yield 7, so 12 round-trips as "Unknown" and then 7.
	 */
	public static int getTypeForString(String t)
	{
		int type = 7;
		if(t != null)
		{
			if(t.equals("Home"))
			{
				type = 1;
			}
			else if(t.equals("Mobile"))
			{
				type = 2;
			}
			else if(t.equals("Work"))
			{
				type = 3;
			}
			else if(t.equals("Custom"))
			{
				type = 0;
			}
			else if(t.equals("Fax Home"))
			{
				type = 5;
			}
			else if(t.equals("Fax Work"))
			{
				type = 4;
			}
			else if(t.equals("Pager"))
			{
				type = 6;
			}
			else if(t.equals("Car"))
			{
				type = 9;
			}
			else if(t.equals("Company"))
			{
				type = 10;
			}
			else if(t.equals("Assistant"))
			{
				type = 19;
			}
			else if(t.equals("Callback"))
			{
				type = 8;
			}
			else if(t.equals("ISDN"))
			{
				type = 11;
			}
			else if(t.equals("Other Fax"))
			{
				type = 13;
			}
			else if(t.equals("Radio"))
			{
				type = 14;
			}
			else if(t.equals("Telex"))
			{
				type = 15;
			}
		}
		return type;
	}
}
