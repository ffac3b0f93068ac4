/*
 * Builds the app's view models by comparing the requested class with each known one and passing
 * the shared BoosterEngine.boosterAppRepository to its constructor. Any other class gets a
 * NoneViewModel, cast unchecked to T.
 */
package com.baidu.gamebooster.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baidu.gamebooster.boosterengine.BoosterEngine

class BoostViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Matching is by exact class equality, so a subclass of any listed view model falls
        // through to NoneViewModel.
        return if (modelClass == BoostViewModel::class.java) {
            BoostViewModel(BoosterEngine.boosterAppRepository) as T
        } else if (modelClass == RanksViewModel::class.java) {
            RanksViewModel(BoosterEngine.boosterAppRepository) as T
        } else if (modelClass == RecommendViewModel::class.java) {
            RecommendViewModel(BoosterEngine.boosterAppRepository) as T
        } else if (modelClass == CategoryViewModel::class.java) {
            CategoryViewModel(BoosterEngine.boosterAppRepository) as T
        } else if (modelClass == SearchViewModel::class.java) {
            SearchViewModel(BoosterEngine.boosterAppRepository) as T
        } else if (modelClass == BoosterViewModel::class.java) {
            BoosterViewModel(BoosterEngine.boosterAppRepository) as T
        } else {
            NoneViewModel() as T
        }
    }
}
