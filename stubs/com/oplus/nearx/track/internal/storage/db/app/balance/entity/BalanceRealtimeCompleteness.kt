// Stand-in for the tracking SDK's balance record (BalanceRealtimeCompleteness) that the balance provider returns; the
// project's converter fills it.
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

class BalanceRealtimeCompleteness
