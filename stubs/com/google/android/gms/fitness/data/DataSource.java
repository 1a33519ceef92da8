// Stand-in for Google Fit's DataSource (Play services stand-in): which app and stream a point came from.
package com.google.android.gms.fitness.data;

/**
 * Google Fit's DataSource compares equal by its stream identifier, but this stub defines no
 * equals, so two sources built alike are distinct.
 */
public final class DataSource {
    public static final int TYPE_RAW = 0;

    public static final class Builder {
        private String appPackageName;
        private String name;
        private DataType dataType;
        private int type;

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }

    private final String appPackageName;
    private final String name;
    private final DataType dataType;
    private final int type;

    private DataSource(Builder builder) {
        appPackageName = builder.appPackageName;
        name = builder.name;
        dataType = builder.dataType;
        type = builder.type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
