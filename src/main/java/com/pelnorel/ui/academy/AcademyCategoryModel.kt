/*
 * Groups one category's video entries with a title and short description.
 */
package com.pelnorel.ui.academy

import com.pelnorel.model.academy.AcademyModel

import java.util.ArrayList

data class AcademyCategoryModel (
        var videos : ArrayList<AcademyModel.Data>,
        var title : String,
        var desc : String
)
