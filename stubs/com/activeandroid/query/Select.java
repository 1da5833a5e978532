// Stand-in for ActiveAndroid's Select query: starts a query over a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public From from(Class<? extends Model> modelClass) {
        return new From(modelClass);
    }
}
