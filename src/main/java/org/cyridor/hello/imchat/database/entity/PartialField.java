/*
 * Groups three small classes that each carry a subset of fields named as in ContactEntity or
 * GroupEntity, each comparing equal by its id field alone.
 */
package org.cyridor.hello.imchat.database.entity;

public final class PartialField {
    /**
     * Carries contactID, thumbnail, isShowName, headIcon and uname, the same names used in
     * ContactEntity; equality uses contactID.
     */
    public static class Groups{
        public String contactID;

        public String thumbnail;

        public boolean isShowName;

        public String headIcon;

        public String uname;

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof Groups){
                Groups groups=(Groups) obj;
                return groups.contactID.equals(contactID);
            }
            return false;
        }
    }

    /**
     * Pairs a uid with a groupNick, the same two names GroupEntity uses; equality uses uid.
     */
    public static class Alias{
        public String uid;

        public String groupNick;

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof Alias){
                Alias alias=(Alias)obj;
                return alias.uid.equals(uid);
            }
            return false;
        }
    }

    /**
     * Same as Groups without isShowName; equality uses contactID.
     */
    public static class User{
        public String contactID;

        public String thumbnail;

        public String headIcon;

        public String uname;

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof User){
                User user=(User) obj;
                return user.contactID.equals(contactID);
            }
            return false;
        }
    }
}
