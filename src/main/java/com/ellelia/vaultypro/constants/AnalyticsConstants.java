/*
 * Groups fixed event strings into three nested classes, Action, Category and Label, so callers
 * share one name for each value instead of repeating the literal. The classes hold only constants
 * and no methods. Action and Category values are lower case with underscores, while Label values
 * are readable words with spaces and capitals.
 */
package com.ellelia.vaultypro.constants;

public class AnalyticsConstants {

	/**
	 * Each field is a static final String set from a literal, so Java copies its text into the
	 * code that uses it; after a value changes, those callers need recompiling to see it.
	 */
	public static class Action {
		public static final String Back_Progress = "back_progress";
		public static final String Button_Click = "button_click";
		public static final String Tab_Select = "tab_select";
		public static final String Item_Select = "item_select";

	}

	public static class Category {
		public static final String Main_Action = "main_action";
		public static final String Detail_Page_Action = "detail_page_action";
		public static final String Setting_Action = "setting_action";
		public static final String List_Action = "list_action";
		public static final String Progress_Statistic = "progress_statistic";
	}

	/**
	 * A Label value is the exact text a caller receives, spaces and case included, such as "More
	 * Apps" for MoreApp.
	 */
	public static class Label {
		public static final String Scan = "Scan";
		public static final String Feedback = "Feedback";
		public static final String MoreApp = "More Apps";
		public static final String Help = "Help";
		public static final String HideIcon = "Hide Icon";
		public static final String Rotation = "Rotation";
		public static final String SetPWD = "set password";
		public static final String ResetPWD = "reset password";
		public static final String Share = "Share Friend";
		public static final String SendMail = "Send Mail";
		public static final String Lock = "Lock";
		public static final String Previous = "Previous";
		public static final String Next = "Next";
		public static final String UnLock = "UnLock";
		public static final String AllSelect = "All Select";
		public static final String Delete = "Delete";

		public static final String MigrationFailed = "Migration Failed";
		public static final String FileLostDuringScan = "Scaning Files Lost";
		public static final String FileLostDuringMigration = "Migrating Files Lost";
	}

}
