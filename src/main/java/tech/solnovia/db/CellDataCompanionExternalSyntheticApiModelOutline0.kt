package tech.solnovia.db

/**
 * Declares no members or constructor parameters, so it holds no state.
 */
class `CellData$Companion$$ExternalSyntheticApiModelOutline0`
