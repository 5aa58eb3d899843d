package com.telriro.korindo.core.model

/**
 * One day of the weekly schedule; day is the Indonesian day name ("Senin" .. "Minggu").
 */
data class DailySchedule(
    val day: String,
    val dramaList: List<ScheduleDrama>
)
