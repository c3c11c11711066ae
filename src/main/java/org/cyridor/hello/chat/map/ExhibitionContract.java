package org.cyridor.hello.chat.map;

import com.cyridor.library.yun.channel.OnlineUser;
import com.cyridor.library.yun.net.socket.data.chat.BaseInfo;
import com.cyridor.library.yun.net.socket.data.chat.SosInfo;

import java.util.List;
import java.util.Map;

import org.cyridor.commonlibrary.aty.BasePresenter;

/**
 * 展会地图页面的mv-p设计
 */
public interface ExhibitionContract {
    /**
     * Implemented by the map page. ExhibitionP only calls these methods on the main thread, either
     * through notifyOnUi or by posting to the main executor.
     */
    interface View{

        /**
         * 替换全部用户和sos信息
         * @param userMap  已有的channelUser信息
         * @param sosMap   已有的channelSos信息
         * */
        void replace(Map<String, OnlineUser> userMap, Map<String, BaseInfo<SosInfo>> sosMap);

        /**
         * 加入这个新用户给你,那我是不是得在地图上标一下
         * @param onlineUser 将新加入的用户提供给你
         * @param isSelected   是否标为选中(红色背景)
         * @param moveTo  是否把地图移到该用户
         * */
        void add(OnlineUser onlineUser,boolean isSelected,boolean moveTo);

        /**
         * 将用户从你们列表中删掉
         * @param accountId  他的id
         * */
        void remove(String accountId);

        /**
         * 更新一个用户的位置
         * @param onlineUser  新的属性,不必重新建立
         * */
        void update(OnlineUser onlineUser);

        /**
         * 在地图上加一个sosMark,言下之意是这个用户求救了
         * @param sosUser
         */
        void newSos(BaseInfo<SosInfo> sosUser);

        /***
         * 用于显示所有用户的未经删除的sos数据
         * @param sosList  sos列表
         */
        void replaceSos(List<BaseInfo<SosInfo>> sosList);

        /***
         * 删除
         * @param removeMapSos   需要删除地图上sos的列表
         * @param removeListSos  需要删除列表上sos的列表
         */
        void removeSos(List<BaseInfo<SosInfo>> removeMapSos, List<OnlineUser> removeListSos);
    }
    /**
     * Adds nothing to BasePresenter. ExhibitionP supplies start, resume, pause and stop.
     */
    interface Presenter extends BasePresenter {

    }
}
