/*
 * Groups small payload classes that screens hand to each other. Each one is set once in its
 * constructor and offers getters but no setters, so its values stay fixed after creation. None
 * overrides equals or hashCode, so two instances holding the same values are still different
 * objects.
 */
package com.jallemex.darkmessage.utils;

// Events that screens pass to each other on the EventBus
public final class EventModels {
    /**
     * Names one flow by its owner's user id, its flow id and its category; as a map key it matches
     * only the same instance, not another with equal values.
     */
    public final static class UserFlowKey {
        private String userId;
        private String flowId;
        private String category;

        public UserFlowKey(String userId, String flowId, String category) {
            this.userId = userId;
            this.flowId = flowId;
            this.category = category;
        }

        public final String getUserId() {
            return this.userId;
        }

        public final String getFlowId() {
            return this.flowId;
        }

        public final String getCategory() {
            return this.category;
        }
    }

    /**
     * Carries a category with its privacy value and password; privacy is a boxed Integer and may
     * be null.
     */
    public final static class CategoryInfo {
        private String category;
        private Integer privacy;
        private String password;

        public CategoryInfo(String category, Integer privacy, String password) {
            this.category = category;
            this.privacy = privacy;
            this.password = password;
        }

        public final String getCategory() {
            return this.category;
        }

        public final Integer getPrivacy() {
            return this.privacy;
        }

        public final String getPassword() {
            return this.password;
        }

    }

    // A user's profile, passed to the profile editor
    public final static class CrewInfo {
        private String nickname;
        private Integer avatar;
        private Integer coverPhoto;
        private Integer userDegree;
        private String signature;
        private Integer likeSize;
        private String crewName;
        private Integer crewRank;
        private Integer banCount;

        /**
         * Nine arguments; neighbours of the same type, such as avatar and coverPhoto, can be
         * swapped without a compile error.
         */
        public CrewInfo(String nickname, Integer avatar, Integer coverPhoto, Integer userDegree, String signature, Integer likeSize, String crewName, Integer crewRank, Integer banCount) {
            this.nickname = nickname;
            this.avatar = avatar;
            this.coverPhoto = coverPhoto;
            this.userDegree = userDegree;
            this.signature = signature;
            this.likeSize = likeSize;
            this.crewName = crewName;
            this.crewRank = crewRank;
            this.banCount = banCount;
        }

        public final String getNickname() {
            return this.nickname;
        }

        public final Integer getAvatar() {
            return this.avatar;
        }

        public final Integer getCoverPhoto() {
            return this.coverPhoto;
        }

        public final Integer getUserDegree() {
            return this.userDegree;
        }

        public final String getSignature() {
            return this.signature;
        }

        public final Integer getLikeSize() {
            return this.likeSize;
        }

        public final String getCrewName() {
            return this.crewName;
        }


        public final Integer getCrewRank() {
            return this.crewRank;
        }

    }

    /**
     * Wraps a single event id so it can be sent as its own payload type.
     */
    public final static class EventIdHolder {
        private String eventId;

        public EventIdHolder(String eventId) {
            this.eventId = eventId;
        }

        public final String getEventId() {
            return this.eventId;
        }

    }

    /**
     * Wraps a single password string; nothing here checks or transforms it.
     */
    public final static class PasswordHolder {
        private String password;

        public PasswordHolder(String password) {
            this.password = password;
        }

        public final String getPassword() {
            return this.password;
        }

    }
}
