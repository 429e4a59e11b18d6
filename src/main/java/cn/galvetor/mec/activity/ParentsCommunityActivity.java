/*
 * Reuses the FAQ web screen and changes only its title resource and page address.
 */
package cn.galvetor.mec.activity;

import cn.galvetor.mec.R;

/**
 * 家长论坛（网页），绑定微信后从家长中心进入；与常见问题页同一主机，其余相同
 */
public class ParentsCommunityActivity extends ParentsFAQsActivity {
	{
		title = R.string.activity_parents_forum;
		page = "http://family-portal.example/apphtml/forum.html";
	}
}
