package com.ixtebex.greekforkid.funnyui

/**
 * The next step of a level-2 lesson after its picture-memory game: matching the halves of its
 * pictures is not in this code either, so it is the same plain screen as PuzzleGameForm.
 */
class MatchTheHalvesForm : PuzzleGameForm()
