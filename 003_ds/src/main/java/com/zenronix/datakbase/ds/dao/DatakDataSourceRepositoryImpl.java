/*
 * Declares an empty class with no fields or methods.
 */
package com.zenronix.datakbase.ds.dao;

public class DatakDataSourceRepositoryImpl {

}
