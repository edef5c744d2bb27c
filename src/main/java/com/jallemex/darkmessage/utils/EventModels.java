package com.jallemex.darkmessage.utils;

// Simple models for tasks
public final class EventModels {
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

    public final static class CategoryInfo {
        private String category;
        private Integer count;
        private String description;

        public CategoryInfo(String category, Integer count, String description) {
            this.category = category;
            this.count = count;
            this.description = description;
        }

        public final String getCategory() {
            return this.category;
        }

        public final Integer getCount() {
            return this.count;
        }

        public final String getDescription() {
            return this.description;
        }

    }

    // Crew entry definition
    public final static class CrewInfo {
        private String hashtag;
        private Integer ideaCount;
        private Integer commentCount;
        private Integer privacy;
        private String lastWritten;
        private Integer userDegree;
        private String crewName;
        private Integer crewRank;
        private Integer likeSize;

        public CrewInfo(String hashtag, Integer ideaCount, Integer commentCount, Integer privacy, String lastWritten, Integer userDegree, String crewName, Integer crewRank, Integer likeSize) {
            this.hashtag = hashtag;
            this.ideaCount = ideaCount;
            this.commentCount = commentCount;
            this.privacy = privacy;
            this.lastWritten = lastWritten;
            this.userDegree = userDegree;
            this.crewName = crewName;
            this.crewRank = crewRank;
            this.likeSize = likeSize;
        }

        public final String getHashtag() {
            return this.hashtag;
        }

        public final Integer getIdeaCount() {
            return this.ideaCount;
        }

        public final Integer getCommentCount() {
            return this.commentCount;
        }

        public final Integer getPrivacy() {
            return this.privacy;
        }

        public final String getLastWritten() {
            return this.lastWritten;
        }

        public final Integer getUserDegree() {
            return this.userDegree;
        }

        public final String getCrewName() {
            return this.crewName;
        }


        public final Integer getCrewRank() {
            return this.crewRank;
        }

    }

    public final static class EventIdHolder {
        private String eventId;

        public EventIdHolder(String eventId) {
            this.eventId = eventId;
        }

        public final String getEventId() {
            return this.eventId;
        }

    }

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
