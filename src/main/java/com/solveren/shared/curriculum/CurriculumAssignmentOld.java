/*
 * Keeps a deprecated assignment whose curriculum is the older CurriculumOld enum, built from a new
 * Curriculum by matching names. CurriculumOld pairs each constant with a structured flag and a set
 * of synonym names. Only PLATINUMOBESITYV1 has a synonym, "OP", so a lookup of the current name OP
 * resolves to it. The three fields are exposed through getters, and getAccessCode is marked
 * @JsonIgnore.
 */
package com.solveren.shared.curriculum;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.solveren.common.utils.CollectionUtils;
import com.solveren.common.utils.CustomJsonDeserializers;
import com.solveren.common.utils.CustomJsonSerializers;
import com.lorbebex.common.utils.EnumUtils;

import java.util.HashSet;
import java.util.Set;

import org.threeten.bp.LocalDate;

@Deprecated
public class CurriculumAssignmentOld
{

    /**********************************CURRICULUM ENUM**********************************/

    public enum CurriculumOld 
    {
        NDPP(true),
        PLATINUMOBESITYV1(true, "OP"),
		HTN(true),
		PHTN(true),
		VIP(true),
		DBM(true),
		DBMKO(true),
		CDH(true),
		COACH(false);

        private boolean isStructured;
        private Set<String> synonyms;

        /**
         * Runs the one-argument constructor first, which sets the flag and an empty synonym set,
         * then replaces that set with the given synonyms; for PLATINUMOBESITYV1 this gives {"OP"}.
         */
        CurriculumOld (boolean isStructured, String ... synonyms)
        {
        	this(isStructured);
        	this.synonyms = CollectionUtils.asSet(synonyms);
        }

        CurriculumOld (boolean isStructured) 
        {
            this.isStructured = isStructured;
            this.synonyms = new HashSet<>();
        }

        public boolean isStructured ()
        {
            return isStructured;
        }

        /**
         * Builds a fresh set on each call, so callers cannot change the stored synonyms;
         * PLATINUMOBESITYV1 gives {PLATINUMOBESITYV1, OP}, and every other constant gives just its
         * own name.
         */
        public Set<String> getCurriculumNames()
        {
        	Set<String> curriculumNames = new HashSet<>(synonyms);
        	curriculumNames.add(this.name());
        	return curriculumNames;
        }
        
        /**
         * Returns the enum name, except PLATINUMOBESITYV1 which is reported as "OP".
         */
        public String getName()
        {
            if  (this == PLATINUMOBESITYV1)
        	{
        		return "OP";
        	}
        	
        	return this.name();
        }
        
        /**
         * When safeValueOf yields null, the synonym sets are scanned, so "OP" can resolve to
         * PLATINUMOBESITYV1; if no synonym matches either, null is returned.
         */
        public static CurriculumOld valueOfCurriculum(String value)
        {
        	CurriculumOld curriculum = EnumUtils.safeValueOf(CurriculumOld.class, value);
        	
        	if (curriculum != null)
        	{
        		return curriculum;
        	}
        	
        	for (CurriculumOld curr : CurriculumOld.values())
        	{
        		if (curr.synonyms.contains(value))
        		{
        			return curr;
        		}
        	}
        	return null;
        }
    }

    /***********************************VARIABLES***********************************/

    private String accessCode;

    private CurriculumOld curriculum;

    @JsonDeserialize(using = CustomJsonDeserializers.LocalDateFromStoredCalendarDeserializer.class)
    @JsonSerialize(using = CustomJsonSerializers.LocalDateToStoredCalendarSerializer.class)
    private LocalDate startDate;

    /***********************************CONSTRUCTORS***********************************/

    public CurriculumAssignmentOld ()
    {
    }

    public CurriculumAssignmentOld(String accessCode, Curriculum curriculum, LocalDate startDate)
    {
        this.accessCode = accessCode;
        // curriculum must be non-null because name() is called on it; a name that matches no
        // constant or synonym stores null here.
        this.curriculum = CurriculumOld.valueOfCurriculum(curriculum.name());
        this.startDate = startDate;
    }

    @JsonIgnore
    public String getAccessCode ()
    {
        return accessCode;
    }

    public CurriculumOld getCurriculum ()
    {
        return curriculum;
    }
    
    public LocalDate getStartDate ()
    {
        return startDate;
    }

}
