/*
 * Groups the callback interfaces through which loaders hand results back to screens: channel and
 * item lists for information and courses, a course detail, a tree node click, user info and video
 * completion. A listener implements only the nested interface for the result it waits on.
 */
package com.sytanix.baoying;

import com.sytanix.baoying.bean.ArticleInfo;
import com.sytanix.baoying.bean.CourseChannelBean;
import com.sytanix.baoying.bean.CourseInfo;
import com.sytanix.baoying.bean.InformaticaChannelBean;
import com.sytanix.baoying.bean.UserInfoBean;
import com.sytanix.baoying.treeview.TreeNode;

import java.util.List;

public interface ChnnelCallBack {

    public interface InformationCallBack{
        void responseInformationChannelList(List<InformaticaChannelBean> informaticaChannelBeanList);

        void responseInformationList(List<ArticleInfo> mList);

    }

    public interface CourseCallBack{
        void responseCourseChannelList(List<CourseChannelBean> courseChannelBeanList);

        void responseCourseInfoList(List<CourseInfo> courseInfoList);

        void onCourseDetail(CourseInfo courseInfo);
    }

    /**
     * Declares the same onCourseDetail signature as CourseCallBack, so a class implementing both
     * needs only one method.
     */
    public interface CourseDetailCallBack {
        void onCourseDetail(CourseInfo courseInfo);
    }

    public interface TreeViewCallBack {
        void onChannelClick(TreeNode treeNode);
    }

    public interface UserInfoInterface{
        public void responseUserInfo(UserInfoBean userInfoBean);
    }

   public interface VideoCompelteInterface{
        public void VideoCompelteListener();
    }

}
