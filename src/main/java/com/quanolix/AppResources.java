package com.quanolix;

/**
 * Resource ids under the group names the code reads them by; each equals its R id.
 */
public final class AppResources {

    public static final class layout {
        public static final int list_view_item = R.layout.list_view_item;
        public static final int main = R.layout.main;
        public static final int tune_planner_format = R.layout.tune_planner_format;
        public static final int tunes_all_format = R.layout.tunes_all_format;
    }

    public static final class Layouts {
        public static final int layout_text = R.layout.layout_text;
        public static final int time = R.layout.time;
    }

    public static final class LayoutIds {
        public static final int layout_text = R.layout.layout_text;
        public static final int main = R.layout.main;
    }

    public static final class id {
        public static final int alarm_logo = R.id.alarm_logo;
        public static final int anim_layout = R.id.anim_layout;
        public static final int bottomLayoutImg = R.id.bottomLayoutImg;
        public static final int dayTitle = R.id.dayTitle;
        public static final int image = R.id.image;
        public static final int layout_adFree = R.id.layout_adFree;
        public static final int layout_adFree_line = R.id.layout_adFree_line;
        public static final int lineHorizontal = R.id.lineHorizontal;
        public static final int listIds = R.id.listIds;
        public static final int playImage = R.id.playImage;
        public static final int setAlarmImg = R.id.setAlarmImg;
        public static final int setAppTuneImg = R.id.setAppTuneImg;
        public static final int setRingtoneImg = R.id.setRingtoneImg;
        public static final int text = R.id.text;
        public static final int tuneAbout = R.id.tuneAbout;
        public static final int tuneSelect = R.id.tuneSelect;
        public static final int tuneShareImg = R.id.tuneShareImg;
        public static final int tuneTime = R.id.tuneTime;
        public static final int tuneTitle = R.id.tuneTitle;
        public static final int tuneUnlockImg = R.id.tuneUnlockImg;
        public static final int volume_logo = R.id.volume_logo;
    }

    public static final class ViewIds {
        public static final int alarm_logo = R.id.alarm_logo;
        public static final int anim_layout = R.id.anim_layout;
        public static final int arrow_left = R.id.arrow_left;
        public static final int arrow_right = R.id.arrow_right;
        public static final int category_name = R.id.category_name;
        public static final int date = R.id.date;
        public static final int image_atFavorite = R.id.image_atFavorite;
        public static final int image_atHome = R.id.image_atHome;
        public static final int layout_TuneItem = R.id.layout_TuneItem;
        public static final int layout_adFree = R.id.layout_adFree;
        public static final int layout_adFree_line = R.id.layout_adFree_line;
        public static final int layout_clickable = R.id.layout_clickable;
        public static final int layout_favtItem = R.id.layout_favtItem;
        public static final int layout_home = R.id.layout_home;
        public static final int layout_rateApp = R.id.layout_rateApp;
        public static final int layout_scroll = R.id.layout_scroll;
        public static final int layout_toClick = R.id.layout_toClick;
        public static final int layout_to_click = R.id.layout_to_click;
        public static final int listIds = R.id.listIds;
        public static final int mainLayout = R.id.mainLayout;
        public static final int master_image = R.id.master_image;
        public static final int share_itemList_view = R.id.share_itemList_view;
        public static final int start_logo = R.id.start_logo;
        public static final int text_item = R.id.text_item;
        public static final int top_title = R.id.top_title;
        public static final int viewPager = R.id.viewPager;
        public static final int volume_logo = R.id.volume_logo;
    }

    public static final class Ids {
        public static final int btn_Done = R.id.btn_Done;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int timePicker1 = R.id.timePicker1;
    }

    public static final class drawable {
        public static final int play = R.drawable.play;
        public static final int unlock = R.drawable.unlock;
    }

    public static final class ButtonIds {
        public static final int alarm_no_logo = R.drawable.alarm_no_logo;
        public static final int alarm_yes_logo = R.drawable.alarm_yes_logo;
        public static final int copy_clipboard = R.drawable.copy_clipboard;
        public static final int downloading = R.drawable.downloading;
        public static final int facebook = R.drawable.facebook;
        public static final int favorites_selected = R.drawable.favorites_selected;
        public static final int favorites_unselected = R.drawable.favorites_unselected;
        public static final int loading = R.drawable.loading;
        public static final int music_no_logo = R.drawable.music_no_logo;
        public static final int music_yes_logo = R.drawable.music_yes_logo;
        public static final int notification_icon = R.drawable.notification_icon;
        public static final int play = R.drawable.play;
        public static final int share_others = R.drawable.share_others;
        public static final int stop = R.drawable.stop;
        public static final int unlock = R.drawable.unlock;
        public static final int watsapp = R.drawable.watsapp;
    }

    public static final class Anims {
        public static final int left_to_right = R.anim.left_to_right;
        public static final int right_to_left = R.anim.right_to_left;
    }

    public static final class AnimIds {
        public static final int left_to_right = R.anim.left_to_right;
        public static final int right_to_left = R.anim.right_to_left;
    }

    public static final class Strings {
        public static final int cancel_btn = R.string.cancel_btn;
        public static final int done_btn = R.string.done_btn;
    }
}
