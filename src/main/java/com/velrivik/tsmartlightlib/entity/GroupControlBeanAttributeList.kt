/*
 * Supplies the generic ArrayList<TSAttribute> type that Gson needs for parsing.
 */
package com.velrivik.tsmartlightlib.entity

import com.google.gson.reflect.TypeToken
import com.bridedex.core.entity.TSAttribute

class GroupControlBeanAttributeList : TypeToken<ArrayList<TSAttribute>>()
