/*
 * Maps each questionnaire input member to the string it sends through value; the nested
 * CovidTemperature enum holds a second set of strings, measurement and unit.
 */
package com.dravivia.idowner.model

enum class Covid19QuestionnaireV1InputMembers(val value: String) {
    ColdOrFluSymptoms("cold_or_flu_symptoms"),
    ContactColdOrFluSymptoms("contact_cold_or_flu_symptoms"),
    ConfirmedCovidContagious("confirmed_covid_contagious"),
    ContactConfirmedCovidCase("contact_confirmed_covid_case"),
    Temperature("temperature");

    enum class CovidTemperature(val value: String) {
        Measurement("measurement"),
        Unit("unit");
    }
}
