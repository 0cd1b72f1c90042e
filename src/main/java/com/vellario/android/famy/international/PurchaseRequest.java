package com.vellario.android.famy.international;

class PurchaseRequest {
}
