package com.jallemex.darkmessage.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FlagHolder {
    private static boolean flag;
    public static final FlagHolderCompanion companion = new FlagHolderCompanion(null);

    public static final class FlagHolderCompanion {
        private FlagHolderCompanion() {
        }

        public FlagHolderCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean getFlag() {
            return FlagHolder.getFlag();
        }

        public final void setFlag(boolean flag) {
            FlagHolder.setFlag(flag);
        }

        public static final class CounterHolder {
            private static int count = 1;
            public static final CounterHolderCompanion companion = new CounterHolderCompanion(null);

            public static final int getCount() {
                return count;
            }

            public static final class CounterHolderCompanion {
                private CounterHolderCompanion() {
                }

                public CounterHolderCompanion(DefaultConstructorMarker marker) {
                    this();
                }

                public final int getCount() {
                    return CounterHolder.getCount();
                }
            }
        }
    }

    public static final boolean getFlag() {
        return flag;
    }

    public static final void setFlag(boolean z) {
        flag = z;
    }
}
