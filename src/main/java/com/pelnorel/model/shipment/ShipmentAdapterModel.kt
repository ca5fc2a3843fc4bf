/*
 * Pairs one ShipmentModelDataKurir entry with an integer type value.
 */
package com.pelnorel.model.shipment

data class ShipmentAdapterModel(
        var type: Int,
        var shipment: ShipmentModelDataKurir
)
