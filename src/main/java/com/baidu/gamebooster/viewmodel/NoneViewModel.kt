/*
 * Empty view model the factory returns for any unrecognized class.
 */
package com.baidu.gamebooster.viewmodel

import androidx.lifecycle.ViewModel

class NoneViewModel : ViewModel() {
}
