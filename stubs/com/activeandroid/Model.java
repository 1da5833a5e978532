// Stand-in for ActiveAndroid's Model: the base of a class whose @Column fields are read from the
// rows of its @Table.
package com.activeandroid;

public abstract class Model {
}
