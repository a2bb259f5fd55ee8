// Stand-in for ReActiveAndroid's Select query (Java, so that Kotlin callers get the platform types they expect).
package com.reactiveandroid.query;

import com.reactiveandroid.Model;
import com.reactiveandroid.ReActiveAndroid;

import java.util.List;

public final class Select {

    public static <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }

    public static final class From<T extends Model> {
        private final Class<T> type;
        private String where;
        private String orderBy;

        From(Class<T> type) {
            this.type = type;
        }

        public From<T> where(String where) {
            this.where = where;
            return this;
        }

        public From<T> orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public List<T> fetch() {
            return ReActiveAndroid.table(type).select(where, orderBy);
        }

        public T fetchSingle() {
            List<T> list = fetch();
            return list.isEmpty() ? null : list.get(0);
        }
    }
}
