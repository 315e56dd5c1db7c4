/*
 * Declares two map-returning lookups: by key, and by report id plus key.
 */
package com.zenronix.datakbase.ds.service;

import java.util.Map;

public interface DatasSourceRequestService {

   Map<String, Object> getRptList(String key) ;


   Map<String, Object> getRptInstanceList(String rptId, String key) ;

}
