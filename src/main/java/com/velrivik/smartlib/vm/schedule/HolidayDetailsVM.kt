/*
 * Declares an empty view model with nothing beyond its base class.
 */
package com.velrivik.smartlib.vm.schedule

import com.velrivik.base.BaseViewModel

class HolidayDetailsVM : BaseViewModel() {

}
