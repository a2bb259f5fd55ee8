// Stand-in for the Play billing library's purchase details.
package com.dortetro.apps.habbittracker.iab

class TransactionDetails(val productId: String = "")
